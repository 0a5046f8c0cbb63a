/*
 * Shows the list of projects and, when one is selected, hands control to a PlayList child for that
 * project's videos. While playList is non-null, resume, SD card, back and control events are
 * forwarded to it; a back press it accepts rebinds this control's widgets and clears the child. A
 * project's content button builds its video list from the content manager. Each entry gets an LMS
 * option, watermark settings and a player URL, and is dropped if its file is on an ejected SD card
 * or its content info is missing or expired. The first kept entry is marked selected and the list
 * goes to activity.callPlayer.
 */
package com.ixlefen.aquasdk.control;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.ixlefen.adapter.PlaylistAdaptor;
import com.ixlefen.dao.ProjectInfo;
import com.ixlefen.dao.VideoInfo;
import com.ixlefen.player.activity.AquaActivity;
import com.ixlefen.player.util.Logger;
import com.ixlefen.sdk.dao.Customer;
import com.ixlefen.sdk.manager.CDNContentManager;
import com.ixlefen.sdk.manager.CDNSystemManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ProjectList extends PlayListControl implements View.OnClickListener {

	/**
	 * Starts as CONTENT and is passed to the adapter in setListView; onBackPressed treats EDIT as
	 * a mode to leave through onControl(EDIT).
	 */
	private AquaActivity.STATE state;

	private PlaylistAdaptor adapter = null;
	/**
	 * Backing list handed to the adapter when it is created; loadData appends ProjectInfo entries
	 * and selectedPos indexes into it.
	 */
	private ArrayList<ProjectInfo> data = new ArrayList<ProjectInfo>();
	private AquaActivity activity = null;
	private CDNContentManager contentManager = null;
	private CDNSystemManager systemManager = null;

	private View.OnClickListener callBack = null;
	/**
	 * Child control for one project's videos; non-null means that project is on screen and events
	 * are forwarded to it.
	 */
	private PlayList playList = null;

	private TextView TITLE;
	private Button EDIT, HISTORY, ADD;
	private ListView list;
	private Resources res;
	private final int LIMIT_SIZE = 100;

	public ProjectList(AquaActivity act) {
		super(act);
		contentManager = act.ContentManager();
		systemManager = act.SystemManager();
		activity = act;
		res = act.getResources();
		state = AquaActivity.STATE.CONTENT;
	}

	/**
	 * Looks up content info for the file path and stores it in vInfo, then reports invalid when
	 * none was found or it is expired. Without a system manager it returns false and leaves vInfo
	 * untouched, so the caller's hasContentInfo check decides.
	 */
	private boolean checkExpired(VideoInfo vInfo) {
		if(systemManager == null) return false;
		boolean isInvalid = false;
		String _PATH_ = vInfo.getFilePath();
		vInfo.setContentInfo(systemManager.contentInfo(_PATH_));
		if(!vInfo.hasContentInfo()) {
			isInvalid = true;
		} else if(vInfo.isExpired()) {
			isInvalid = true;
		}
		return isInvalid;
	}

	/**
	 * A path counts as on the SD card unless it contains the system manager's root path, so a path
	 * under any other directory is treated as removable; null returns false.
	 */
	private boolean isSDCardFile(String path) {
		if(path == null) return false;
		boolean result = true;
		if(path.contains(systemManager.getRootPath())) result = false;
		return result;
	}

	/**
	 * The LMS option is true when the customer's option value is above 0; exceptions are logged
	 * and vInfo is left as it was.
	 */
	private void setLmsOption(VideoInfo vInfo) {
		if(systemManager == null) return;
		String cId = vInfo.getCustomerid();
		try {
			Customer cInfo = systemManager.getCustommerId(cId);
			if(cInfo != null) {
				Logger.i("Option : [ " + cInfo.getOption() + " ]");
				vInfo.setLmsOption(cInfo.getOption() > 0);
			}
		} catch (Exception e) {
			Logger.e("setLmsOption", e);
		}
	}

	/**
	 * Uses only the first watermark record for the customer. An isText of 0 gives a text watermark
	 * (missing size becomes 0); any other number gives an image path. Padding and position
	 * (missing position becomes 0) are set in both cases. A missing isText skips everything. A
	 * non-numeric value throws and is logged, and setters that already ran stay applied.
	 */
	private void setWaterMark(VideoInfo vInfo) {
		if(contentManager == null) return;
		String customerId = vInfo.getCustomerid();
		try {
			ArrayList<HashMap<String, Object>> wmList =  contentManager.getWaterMarkList(customerId);
			if(wmList != null && wmList.size() > 0) {
				int size = wmList.size();
				Logger.i("DB_WATERMARK_LIST_COUNT : [ " + size + " ]");
				HashMap<String, Object> map = wmList.get(0);
				Logger.i("IS_TEXT : [ " + map.get("isText") + " ]");
				String isText = (String)map.get("isText");
				if(isText != null) {
					int isImage = Integer.parseInt(isText);
					if(isImage == 0) {
						String wmText = (String)map.get("wmText");
						String wmColor = (String)map.get("wmColor");
						String txSize = (String)map.get("wmSize");
						if(txSize == null) txSize = "0";
						int wmSize = Integer.parseInt(txSize);
						String wmShadowColor = (String)map.get("shadeColor");
						vInfo.setWmText(wmText);
						vInfo.setWmColor(wmColor);
						vInfo.setWmSize(wmSize);
						vInfo.setWmShadeColor(wmShadowColor);
					} else {
						String imagePath = (String)map.get("wmImage");
						vInfo.setWmImage(imagePath);
						Logger.i("DownLoadContext_WATERMARK_WMIMAGE : [ " + imagePath + " ]");
					}
					String padding = (String)map.get("wmPadding");
					String wmPosition = (String)map.get("wmPos");
					if(wmPosition == null) wmPosition = "0";
					int position = Integer.parseInt(wmPosition);
					vInfo.setWmPadding(padding);
					vInfo.setWmPos(position);
					Logger.i("#########################################################");
				}
			}
		} catch (Exception e) {
			Logger.e("setWaterMark", e);
		}
	}

	private ArrayList<VideoInfo> getVideoList(ProjectInfo pInfo) {
		int _id = pInfo.getId();
		ArrayList<VideoInfo> result = new ArrayList<VideoInfo>();
		try {
			ArrayList<HashMap<String, Object>> data = contentManager
					.getPlayList(_id, true);
			if (data == null)
				return result;
			// Ensures only the first video that survives the filters is marked selected.
			boolean _FIND = false;
			int each = data.size();
			for (int i = 0; i < each; i++) {
				HashMap<String, Object> map = data.get(i);
				VideoInfo vInfo = new VideoInfo(map);
				setLmsOption(vInfo);
				setWaterMark(vInfo);
				if (systemManager != null) {
					String filePath = vInfo.getFilePath();
					// The skip happens before a URL is assigned, so removed-card files never get a
					// player URL.
					if(isSDCardFile(filePath) && isEjectSdCard()){
						// files on a removed SD card are not played
						continue;
					}
					String url = systemManager.cdnPlayerUrl(filePath);
					vInfo.setUrl(url);
				}
				// expired content is left out
				boolean isInvalid = checkExpired(vInfo);
				if (isInvalid || !vInfo.hasContentInfo()) {
					continue;
				}
				if (!_FIND) {
					vInfo.setSelected(true);
					_FIND = true;
				}
				result.add(vInfo);
			}
		} catch (Exception e) {
			Logger.e("getVideoList", e);
		}
		return result;
	}

	public AquaActivity.STATE getState() {
		return state;
	}

	@Override
	public void setEditBtn(Button button) {
		if (button != null) {
			EDIT = button;
			EDIT.setVisibility(View.GONE);
		}
	}

	@Override
	public void setHistoryBtn(Button button) {
		// Kept INVISIBLE rather than GONE so it still takes up its space, with its click handler
		// removed.
		if (button != null) {
			HISTORY = button;
			HISTORY.setVisibility(View.INVISIBLE);
			HISTORY.setOnClickListener(null);
		}

	}

	@Override
	public void setADD(Button button) {
		ADD = button;
		if (button != null) {
			ADD = button;
			ADD.setVisibility(View.VISIBLE);
			ADD.setText(R.string.playlist_project_add);
			ADD.setVisibility(View.GONE);
		}
	}

	@Override
	public void setTITLE(TextView tv) {
		if (tv != null) {
			TITLE = tv;
			TITLE.setText(R.string.playlist_title);
		}
	}

	@Override
	public void setListView(ListView list, View.OnClickListener onClick) {
		callBack = onClick;

		if (list != null) {
			this.list = list;
			list.setVisibility(View.VISIBLE);
			if (adapter == null) {
				adapter = new PlaylistAdaptor(activity, R.layout.raw_play_list, data);
			}
			adapter.setStatus(state);
			adapter.setOnClickListener(onClick);
			adapter.setParentListView(list);
			list.setAdapter(adapter);
			
			list.setSelection(selectedPos);
			loadData();
		}
	}

	@Override
	public void onSDCardEvent(Intent intent) {
		super.onSDCardEvent(intent);
		if(playList != null) {
			playList.onSDCardEvent(intent);
		} else {
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onResume() {
		if(playList != null) {
			playList.onResume();
		} else {
			loadData();
		}
	}
	
	@Override
	public boolean onBackPressed() {
		if(playList != null) {
			if(playList.onBackPressed()) {
				setControl(this);
				setControl(EDIT, TITLE, HISTORY);
				setControl(ADD, list, callBack);
				playList = null;				
			}
		} else {
			if (getState() == AquaActivity.STATE.EDIT) {
				onControl(EDIT);
			} else {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		if(callBack != null) {
			callBack.onClick(v);
		}
	}

	@Override
	public void onControl(View v) {
		if(v == null) return;
		int id = v.getId();
		if(id == R.id.history) {
			onBackPressed();
			return;
		}
		
		if(playList != null) {
			playList.onControl(v);
			return;
		}

		switch (id) {
		// A project with no playable videos shows a notice instead of starting the player.
		case R.id.content_btn:
			if(v == null) break;
			Object vTag = v.getTag();
			if(vTag instanceof ProjectInfo) {
				Logger.d("PROJECT 정보로 PLAYER 호출");
				ProjectInfo pInfo = (ProjectInfo)vTag;
				ArrayList<VideoInfo> arrays = getVideoList(pInfo);
				if(arrays == null || arrays.size() == 0) {
					showDefaultMessage(res.getString(R.string.playlist_nocontent_notify));
					return;
				}
				if(activity != null)
					activity.callPlayer(arrays);
			}
			break;
		// Records the project's position so the list can return to it. It creates a PlayList,
		// passes on the shared state and widgets in the same order onBackPressed uses, then loads
		// the project.
		case R.id.selectProject:
			if(v == null) break;
			Object tag = v.getTag();
			if(tag instanceof ProjectInfo) {
				ProjectInfo pInfo = (ProjectInfo)tag;
				selectedPos = data.indexOf(pInfo);
				playList = new PlayList(activity);
				playList.setControl(this);
				playList.setControl(EDIT, TITLE, HISTORY);
				playList.setControl(ADD, list, callBack);
				playList.loadData(pInfo);
			}
			break;
		}
	}
	
	/**
	 * Becomes -1 when the tapped project is not in data, because indexOf returns -1.
	 */
	private int selectedPos = 0; 
	/**
	 * Clears the adapter first, so it stays empty when the content manager is missing or the
	 * project query fails. Each project's video count comes from getPlayListCount. If one count
	 * fails, the loop stops and the redraw is skipped.
	 */
	private void loadData() {
		adapter.clear();
		ArrayList<HashMap<String, Object>> result;
		try {
			if (contentManager == null)
				return;
			String defStr = res.getString(R.string.playlist_project_def);
			result = contentManager.getProjectList(defStr);
		} catch (Exception e) {
			Logger.e("PROJECT_LIST CALL FAIL", e);
			return;
		}

		if (result != null && result.size() > 0) {
			for (HashMap<String, Object> map : result) {
				ProjectInfo projectInfo = new ProjectInfo(map);
				try {
					int id = projectInfo.getId();
					int size = contentManager.getPlayListCount(id);
					projectInfo.setSubContentSize(size);
				} catch (Exception e) {
					Logger.e("SUB LIST COUNT CALL FAIL", e);
					return;
				}
				data.add(projectInfo);
			}
		}

		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

}
