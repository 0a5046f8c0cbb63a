/*
 * Builds a video playlist from a parsed DOM tree. setXML walks the nodes, turning each content
 * element into a VideoInfo and reading a start id from text-only elements. getVideoInfo then marks
 * the entry whose id equals that start value as selected. Call setXML before getVideoInfo;
 * playList and start accumulate across setXML calls on the same instance. playerInfoSet splits a
 * query-style string on "&" and compares keys case-insensitively.
 */
package com.ixlefen.aquasdk.control;

import com.ixlefen.dao.VideoInfo;
import com.ixlefen.player.activity.AquaActivity;
import com.ixlefen.player.util.Logger;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlToPlayList {
	
	private AquaActivity activity;
	public XmlToPlayList(AquaActivity act){
		activity = act;
	}

	/**
	 * Filled in document order across setXML calls; getVideoInfo replaces it with a new list
	 * holding the same entries.
	 */
	private ArrayList<VideoInfo> playList = new ArrayList<VideoInfo>();

	/**
	 * Id of the video to select; it stays 0 when there is no start element or its text is not an
	 * integer.
	 */
	private int start = 0;
	private String waterMark = null;
	
	/**
	 * An element whose only child is not an element is read as a value, even when it is named
	 * content. Otherwise a content element becomes a VideoInfo, and any other element is searched
	 * recursively.
	 */
	public void setXML(NodeList nodes) {
		for (int i = 0; i < nodes.getLength(); i++) {
			Node nodeOne = nodes.item(i);
			if (nodeOne.getNodeType() == Node.ELEMENT_NODE) {
				NodeList list = nodeOne.getChildNodes();
				
				String name = nodeOne.getNodeName();
				// Matches text-only elements such as a start element holding "3".
				if (list.getLength() == 1 && list.item(0).getNodeType() != Node.ELEMENT_NODE) {
					parseXMLValue(name, list);
				} else {
					if ("content".equals(name)) {
						setVideoInfo(list);
					} else {
						setXML(list);
					}
				}
			}
		}
	}

	/**
	 * Example: with ids 5, 7, 9 and start 7, _idx becomes 1 and the second entry is selected. With
	 * no match, _idx ends equal to the size and nothing is selected. Selected flags from earlier
	 * calls are not cleared.
	 */
	public ArrayList<VideoInfo> getVideoInfo() {
		ArrayList<VideoInfo> arrays = new ArrayList<VideoInfo>();
		int each = playList.size();
		int _idx = 0;
		
		// index of the entry whose id matches the start value
		for(VideoInfo vi : playList) {
			int pid = vi.getId();
			if(pid == start) {
				break; 
			}
			_idx ++;
		}
		
		for(int j =0; j<each; j++) {
			VideoInfo vInfo = playList.get(j);
			if(j == _idx) {
				vInfo.setSelected(true);
			}
			arrays.add(vInfo);
		}
		playList = arrays;
		return playList;
	}

	private void setVideoInfo(NodeList nodes) {
		VideoInfo vInfo = new VideoInfo(nodes);
		playList.add(vInfo);
	}
	
	/**
	 * Only a text or CDATA child is read. The name is lower-cased, so START also matches; values
	 * under other names are only logged.
	 */
	private void parseXMLValue(String nodeName, NodeList list) {
		if (nodeName == null)
			return;
		Node subNodes = list.item(0);
		String onceNodeName = nodeName.toLowerCase();
		if (subNodes.getNodeType() != Node.TEXT_NODE && subNodes.getNodeType() != Node.CDATA_SECTION_NODE)
			return;

		String value = subNodes.getNodeValue();
		Logger.d("NODE VALUE: [" + onceNodeName + "] [" + value + "]");
		if ("start".equals(onceNodeName)) {
			if(value != null) {
				try {
					start = Integer.parseInt(value.trim());					
				} catch(Exception e) {
					Logger.e("parseXMLValue", e);
				}
			}
		}
	}

	/**
	 * Each pair is lower-cased before matching, so any value taken from it also loses its original
	 * case.
	 */
	public void playerInfoSet(String arg) {
		String[] args = arg.split("&");
		for (String a : args) {
			String lower = a.toLowerCase();
			if (lower.startsWith("masterkey=")) {

			} else if (lower.startsWith("userid=")) {

			} else if (lower.startsWith("serverip=")) {

			} else if (lower.startsWith("webservertime=")) {

			} else if (lower.startsWith("aquaauth=")) {

			} else if (lower.startsWith("timeout=")) {

			} else if (lower.startsWith("return_url=")) {

			} else if (lower.startsWith("bookmark_url=")) {

			} else if (lower.startsWith("d_count=")) {

			} else if (lower.startsWith("d_id=")) {

			} else if (lower.startsWith("url=")) {
				String playUrl = lower.substring("url=".length());
			}
		}
	}

}
