/*
 * Shows one project's playlist in a ListView, lets the user switch into an edit mode to delete
 * entries, opens a ContentView for a tapped entry, and checks storage and licence state before
 * handing a filtered list to the activity's player. loadData fills the shared data list from the
 * content manager, and the adapter draws it according to the shared state field. Row clicks are
 * turned into a synthetic selectPlayList view and passed to the callBack supplied by setListView,
 * and onControl dispatches by view id. setProjectInfo or loadData(ProjectInfo) must supply the
 * project before loadData does anything, and setListView must run before buttons get a callBack.
 */
package com.ixlefen.aquasdk.control;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.PelmeRa.ETSbook.R;
import com.ixlefen.dao.ProjectInfo;
import com.ixlefen.dao.VideoInfo;
import com.ixlefen.movieplayer.CDN_ERCODE;
import com.ixlefen.player.activity.AquaActivity;
import com.ixlefen.player.util.CustomDialog;
import com.ixlefen.player.util.Logger;
import com.ixlefen.player.util.Preferences;
import com.ixlefen.sdk.dao.ContentInfo;
import com.ixlefen.sdk.dao.Customer;
import com.ixlefen.sdk.manager.CDNContentManager;
import com.ixlefen.sdk.manager.CDNSystemManager;
import com.ixlefen.sdk.util.DownLoadInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * While contentView is non-null the playlist's buttons, title and list are handed to that
 * ContentView, and onResume or onBackPressed hand them back with setControl and clear contentView.
 */
public class PlayList extends PlayListControl implements View.OnClickListener{
    private CDNSystemManager systemManager;
    private CDNContentManager contentManager;
	/**
	 * Non-null only while a selected entry's ContentView is shown; onResume, onBackPressed and
	 * onSDCardEvent branch on it.
	 */
	private ContentView contentView = null;
	/**
	 * Listener received in setListView; it gets delete and content button clicks plus the
	 * synthetic selection view built in onClick, and stays null until setListView runs.
	 */
	private View.OnClickListener callBack;
	ArrayAdapter<CharSequence> sortAdapter;

	private AquaActivity activity;
	private Resources res;
	private int layout = R.layout.raw_play_list;

    /**
     * Never reassigned here, so getPlayList always receives true and updatePosition always writes
     * positions.
     */
    private boolean isUserType = true; // 콘텐츠 목록 설정방법 여부
    private ProjectInfo info; // 프로젝트 정보(프로젝트명, 프로젝트 아이디)

    /**
     * Entries in display order; an entry's index is the position updatePosition stores for it, and
     * loadData clears and refills the list.
     */
    private ArrayList<VideoInfo> data = new ArrayList<VideoInfo>();
    /**
     * Either CONTENT or EDIT; editMode toggles it and getView reads it for every row it binds.
     */
    private AquaActivity.STATE state;
    /**
     * Index of the entry last opened in a ContentView, reapplied as the list selection in
     * setListView; it is -1 when indexOf finds no match.
     */
    private int selectedPos = 0;
    // UI 컨트롤
    private ListView list;
    /**
     * Kept so the same controls can be passed to a ContentView and later taken back.
     */
    private Button EDIT, HISTORY, ADD;
    private TextView TITLE;

    public AquaActivity.STATE getState() {
        return this.state;
    }

    /**
     * Starts in CONTENT state; both managers are read from the activity once and reused for every
     * storage and database call.
     */
    public PlayList(AquaActivity activity) {
		super(activity);
		contentManager = activity.ContentManager();
		systemManager = activity.SystemManager();
		this.activity = activity;
		res = activity.getResources();
        state = AquaActivity.STATE.CONTENT;
	}
	
	/**
	 * View holder stored as the row's tag; each child view is looked up lazily and cached, so
	 * findViewById runs once per recycled row, and the currently bound VideoInfo is kept so
	 * onClick can recover it.
	 */
	public class WrapView {
	    private VideoInfo video;
		private View convertView;
		private TextView tv;
		private ImageButton btnDrag;
		private ImageButton btnConent;
        private ImageButton delete;
        private ImageView folder;

		public WrapView(View convertView) {
			this.convertView = convertView;
			// Setting the tag here is what lets getView and onClick get this holder back from the
			// row view.
			this.convertView.setTag(this);
		}

		public VideoInfo getVideo() {
            return video;
        }

        public void setVideo(VideoInfo video) {
            this.video = video;
        }

        public TextView getTextView() {
			if (tv == null) {
				// The text view id comes from the SDK's R class, unlike the other children, which
				// use the app's R.
				tv =(TextView) convertView.findViewById(com.ixlefen.sdk.R.id.content);
			}
			return tv;
		}

		public ImageButton getDeleteButtonView() {
            if (delete == null) {
                delete = (ImageButton) convertView.findViewById(R.id.delete_btn);
            }
            return delete;
        }

		public ImageButton getDragButtonView() {
			if (btnDrag == null) {
				btnDrag = (ImageButton) convertView.findViewById(R.id.move_btn);
			}
			return btnDrag;
		}
		
		public ImageButton getContentButtonView() {
			if (btnConent == null) {
				btnConent = (ImageButton) convertView.findViewById(R.id.content_btn);
			}
			// The icon is reset on every call, so a recycled row never keeps the previous
			// binding's icon before getView picks a new one.
			btnConent.setImageResource(R.drawable.next_btn);
			return btnConent;
		}

		public ImageView getFolder() {
            if (folder == null) {
                folder = (ImageView) convertView.findViewById(R.id.folder);
            }
            return folder;
        }

	}
	
	/**
	 * Binds data to rows. In EDIT the delete button is shown and row clicks are disabled;
	 * otherwise the row click goes to onClick, and the content button icon shows storage and
	 * licence status.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public View getView(int position, View View_, ViewGroup parent) {
            if (View_ == null) {
                // The new WrapView tags the view in its constructor, and setTag stores that same
                // holder again.
                View_ = View.inflate(activity, layout, null);
                View_.setTag(new WrapView(View_));
            }
            final VideoInfo info = data.get(position);
            final WrapView wrap = (WrapView) View_.getTag();
            wrap.setVideo(info);
            final TextView tv = wrap.getTextView();
            final ImageButton delete = wrap.getDeleteButtonView();
            final ImageButton drag = wrap.getDragButtonView();
			final ImageButton contentButton = wrap.getContentButtonView();

            // 프로젝트의 VISION 컨텐츠목록 표시
			final ImageView folder = wrap.getFolder();
			String name = getContentName(info);
			// Each child is null-checked because findViewById returns null when the inflated
			// layout lacks that id.
			if (tv != null) tv.setText(name);
			if (folder != null) folder.setVisibility(View.GONE);
			View_.setBackgroundResource(R.drawable.list_bg);

			if (state == AquaActivity.STATE.EDIT) {
                if (delete != null) {
                    delete.setVisibility(View.VISIBLE);
                    // The delete button carries the row's VideoInfo so deleteSelectedList can read
                    // it back with getTag.
                    delete.setTag(info);
                    delete.setOnClickListener(callBack);
                }
				if (contentButton != null) {
					contentButton.setVisibility(View.GONE);
				}
                if (View_ != null) {
                    // Clearing the row listener keeps a tap in edit mode from opening the
                    // ContentView.
                    View_.setOnClickListener(null);
                }
			} else {
			    if (delete != null) {
                    delete.setVisibility(View.GONE);
                    delete.setTag(null);
                    delete.setOnClickListener(null);
                }
                if (View_ != null) {
                    View_.setOnClickListener(PlayList.this);
                }
				if (contentButton != null) {
                    String path = info.getFilePath();
                    Logger.d(">>>> 1 <<<<");
                    // Only one condition chain yields the play icon: the file is not an SD file on
                    // an ejected card, the path is non-null and enabled, content info loads, and
                    // the entry is not expired. A readable file with no content info gets
                    // list_end_btn under the root path and the SD error icon elsewhere, and every
                    // other failure gets the SD error icon.
                    if (!isSDCardFile(path) || !isEjectSdCard()) {
                        if (path != null && systemManager.isSDCardEnable(path) >= 0) {
                            // checkExpired returns true when content info could be loaded, not
                            // when the content has expired, and it re-queries systemManager every
                            // time the row is bound.
                            if (!checkExpired(info)) {
                                Logger.d(">>>> 3 <<<<");
                                if (path.contains(systemManager.getRootPath())) {
                                    contentButton.setImageResource(R.drawable.list_end_btn);
                                } else {
                                    contentButton.setImageResource(R.drawable.list_end_sd_err_btn);
                                }
                            } else {
                                if (info.isExpired()) {
                                    Logger.d(">>>> 4 <<<<");
                                    contentButton.setImageResource(R.drawable.list_end_btn);
                                } else {
                                    Logger.d(">>>> 5 <<<<");
                                    contentButton.setImageResource(R.drawable.list_play_btn);
                                }
                            }
                        } else {
                            Logger.d(">>>> 2 <<<<");
                            contentButton.setImageResource(R.drawable.list_end_sd_err_btn);
                        }
                    } else {
                        contentButton.setImageResource(R.drawable.list_end_sd_err_btn);
                    }
					contentButton.setVisibility(View.VISIBLE);
					// The content button carries the VideoInfo that loadPlay reads back from its
					// tag.
					contentButton.setTag(info);
					contentButton.setOnClickListener(callBack);
				}
                if (drag != null) {
					// Outside edit mode the drag handle is hidden and loses its touch listener;
					// the edit branch leaves it unchanged.
					drag.setOnTouchListener(null);
					drag.setVisibility(View.GONE);
				}
			}

            return View_;
        }

        // Builds a breadcrumb label: content path "/a/b" with name "x.mp4" loses its first slash
        // to give "a/b", becomes "a > b", then "a > b > x.mp4". With a null path only the name is
        // shown, and with a null name the label is empty.
        private String getContentName(VideoInfo info) {
            String customerPath = info.getContentPath();
            String fileName = info.getContentName();
            if (fileName != null && customerPath != null) {
                String path = customerPath.replaceFirst("/", "");
                path = path.replaceAll("/", " > ");
                fileName = path.concat(" > ").concat(fileName);
            }
            if (fileName == null) {
                fileName = "";
            }
            return fileName;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are simply row positions.
            if (data == null) return 0;
            return position;
        }

        @Override
        public Object getItem(int position) {
            if (data == null) return null;
            return data.get(position);
        }

        @Override
        public int getCount() {
            if (data == null) return 0;
            return data.size();
        }
    };

    /**
	 * 편집 진입, 완료 등 상태를 변경한다.
     */
	private void editMode(View view) {
		// Views that are not Buttons are ignored. Leaving EDIT saves the current order through
		// updatePosition before the list is redrawn.
		if (!(view instanceof Button)) return;
		Button btn = (Button) view;
		if (state != AquaActivity.STATE.EDIT) {
            state = AquaActivity.STATE.EDIT;
            btn.setText(R.string.txt_complete_btn);
		} else {
            state = AquaActivity.STATE.CONTENT;
			btn.setText(R.string.txt_update_btn);
			// 디비 업데이트 시켜준다.
			updatePosition();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 컨텐츠 파일이 SDCARD 일경우 true, 아니면 false를 반환한다.
	 * @param path 컨텐츠 파일 경로
	 * @return boolean
	 */
	private boolean isSDCardFile(String path) {
		// Any non-null path that does not contain the internal root path is treated as SD-card
		// content; a null path counts as not on the SD card.
		if (path == null) return false;
		return !path.contains(systemManager.getRootPath());
	}
	
	/**
	 * Turns on the LMS option when the customer record's option value is above zero; lookup errors
	 * are only logged, and the entry keeps its earlier setting.
	 */
	private void setLmsOption(VideoInfo info) {
        if (systemManager == null) return;
        String customerId = info.getCustomerid();
		try {
			Customer customerInfo = systemManager.getCustommerId(customerId);
			if (customerInfo != null) {
				Logger.i("Option : [ " + customerInfo.getOption() + " ]");
				info.setLmsOption(customerInfo.getOption() > 0);
			}
		} catch (Exception e) {
			Logger.e("setLmsOption", e);
		}
	}
	
	/**
	 * Only the first watermark row for the customer is used. An isText value of "0" applies the
	 * text, colour, size and shade fields; any other number applies wmImage. Padding and position
	 * are applied in both cases, missing size or position strings default to 0, and a null isText
	 * sets nothing. A parse error is logged and leaves whatever setters already ran.
	 */
	private void setWaterMark(VideoInfo info) {
        if (contentManager == null) return;
        String customerId = info.getCustomerid();
		try {
			final ArrayList<HashMap<String,?>> mList = contentManager.getWaterMarkList(customerId);
			if (mList != null && mList.size() > 0) {
				Logger.i("DB_WATERMARK_LIST_COUNT : [ " + mList.size() + " ]");
				HashMap<String,?>AccountInfo= mList.get(0);
				Logger.i("IS_TEXT : [ " + AccountInfo.get("isText") + " ]");
				String contentsText=(String)AccountInfo.get("isText");
				if(contentsText!=null){
					if(Integer.parseInt(contentsText)==0){
						String wmText = (String)AccountInfo.get("wmText");
						String wmColor = (String)AccountInfo.get("wmColor");
						String wmSize = (String)AccountInfo.get("wmSize");
						int mWMSize = Integer.parseInt(wmSize==null?"0":wmSize);
						String wmShadeColor = (String)AccountInfo.get("shadeColor");

						info.setWmText(wmText);
						info.setWmColor(wmColor);
						info.setWmSize(mWMSize);
						info.setWmShadeColor(wmShadeColor);
					} else {
						String wmImage = (String)AccountInfo.get("wmImage");
						info.setWmImage(wmImage);
						Logger.i("DownLoadContext_WATERMARK_WMIMAGE : [ " + wmImage + " ]");
					}
					String wmPadding = (String)AccountInfo.get("wmPadding");
					String wmPos = (String)AccountInfo.get("wmPos");
					int mWMPos = Integer.parseInt(wmPos==null?"0":wmPos);

					info.setWmPadding(wmPadding);
					info.setWmPos(mWMPos);
					Logger.i("#########################################################");
				}
			}
		} catch (Exception e) {
			Logger.e("setWaterMark", e);
		}
	}
	
	/**
	 * Refreshes the entry's content info from its file path and reports whether any was obtained.
	 * Expiry itself is read separately with isExpired. Without a systemManager it reports the
	 * entry's existing content info.
	 */
	private boolean checkExpired(VideoInfo info) {
        if (systemManager != null) {
            String path = info.getFilePath();
            info.setContentInfo(systemManager.contentInfo(path));
        }
        return info.hasContentInfo();
    }

    /**
     * New entries are numbered after the current ones: with 3 rows and 2 checked items they get
     * positions 3 and 4. The loop variable shadows the project field, so projectId is read first.
     * The list is then reloaded from the database.
     */
    private void addSelectedList(ArrayList<ContentInfo> checkedList) {
        if (data != null) {
            int projectId = info.getId();
            int end = data.size();
            for (ContentInfo info : checkedList) {
                contentManager.playlistAdd(info, end++, projectId);
            }
            loadData();
        }
    }

    /**
     * After the user confirms, the entry is removed from data and deleted from the database, and
     * the remaining positions are rewritten so they stay 0..n-1.
     */
    private void deleteSelectedList(View da) {
        if (da != null) {
            final Object obj = da.getTag();
            if (obj instanceof VideoInfo) {
                final VideoInfo info = (VideoInfo) obj;
                showOkCancelMessage(R.string.playlist_delete, new CustomDialog.DialogListenger() {
                    @Override
                    public void getActionState(int action) {
                        if (action == R.id.ok_btn) {
                            int id = info.getId();
                            data.remove(info);
                            contentManager.deletePlaylist(id);
                            updatePosition();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }
    }

    // 디비가 업데이트 된다.
	private void updatePosition() {
		if (isUserType) {
			int pos=0;
			for(VideoInfo itemInfo : data) {
				int id = itemInfo.getId();
        		contentManager.updatePlaylist(id, pos++);
			}
		}
	}
	
	/**
	 * Builds the list sent to the player. It skips entries that are expired, that have no content
	 * info, or whose path is null or not enabled, marks the tapped entry selected by its index in
	 * data, and fills in each entry's player URL. Without a systemManager, entries are added
	 * without a URL.
	 */
	private ArrayList<VideoInfo> getVideoList(VideoInfo selectedVideo) {
		final ArrayList<VideoInfo> playVideoList = new ArrayList<VideoInfo>();
		final int size = data.size();
		int selected = data.indexOf(selectedVideo);
        for (int i = 0; i < size; i++) {
            VideoInfo vi = data.get(i);
			// 사용 가능한 컨텐츠인지 확인한다.
			if (vi.isExpired() || !checkExpired(vi)) continue;
			if (i == selected) {
				vi.setSelected(true);
			}
			// lms
			setLmsOption(vi);
			setWaterMark(vi);
			if (systemManager != null) {
                String path = vi.getFilePath();
				// 경로를 다시 넣어준다. SD 카드인지 확인한다.
				if (path == null || systemManager.isSDCardEnable(path) < 0) continue;
				vi.setUrl(systemManager.cdnPlayerUrl(path));
			}
			playVideoList.add(vi);
		}
		return playVideoList;
	}

    @Override
    public void setEditBtn(Button btn) {
        if (btn != null) {
            this.EDIT = btn;
            if (state == AquaActivity.STATE.EDIT) {
                EDIT.setText(R.string.txt_complete_btn);
            } else {
                EDIT.setText(R.string.txt_update_btn);
            }
            EDIT.setVisibility(View.VISIBLE);
            EDIT.setOnClickListener(PlayList.this);
        }
    }

    @Override
    public void setHistoryBtn(Button btn) {
        if (btn != null) {
            this.HISTORY = btn;
            this.HISTORY.setVisibility(View.VISIBLE);
            this.HISTORY.setOnClickListener(PlayList.this);
        }
    }

    @Override
    public void setADD(Button btn) {
        if (btn != null) {
            this.ADD = btn;
            this.ADD.setText(R.string.playlist_content_add);
            btn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTITLE(TextView tv) {
        if (tv != null) {
            this.TITLE = tv;
            if (info != null) {
                String projectName = info.getName();
                if (TITLE != null) {
                    TITLE.setText(projectName);
                }
            }
        }
    }

    @Override
    public void setListView(ListView list, View.OnClickListener callBack) {
        this.callBack = callBack;
        if (list != null) {
            this.list = list;
            this.list.setVisibility(View.VISIBLE);
            this.list.setAdapter(adapter);
            this.list.setSelection(selectedPos);
        }
        loadData();
    }

    @Override
	public void onSDCardEvent(Intent intent) {
		super.onSDCardEvent(intent);
		Logger.e("#### [ ONSDCARDEVENT " + intent.getAction() + "] ####");
        if (contentView != null) {
            contentView.onSDCardEvent(intent);
        }
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		if (contentView != null) {
            setControl(PlayList.this);
            setControl(EDIT, TITLE, HISTORY);
            setControl(ADD, list, callBack);
			contentView = null;
		} else {
            if (state == AquaActivity.STATE.EDIT) {
                onControl(EDIT);
            }
            loadData();
		}
	}

	@Override
	public boolean onBackPressed() {
		if (contentView != null) {
            if (contentView.onBackPressed()) {
                setControl(PlayList.this);
                setControl(EDIT, TITLE, HISTORY);
                setControl(ADD, list, callBack);
                contentView = null;
            }
			return false;
		} else {
            if (getState() == AquaActivity.STATE.EDIT) {
                onControl(EDIT);
                return false;
            }
            return true;
        }
	}

	@Override
	public void onClick(View View_) {
        Object obj = View_.getTag();
        View selectView = View_;
		if (obj instanceof WrapView) {
		    VideoInfo videoInfo = ((WrapView) obj).getVideo();
            selectView = new View(activity);
            selectView.setId(R.id.selectPlayList);
            selectView.setTag(videoInfo);
        }
		if (callBack != null) {
			callBack.onClick(selectView);
		}
	}

	/**
	 * Order of checks: an SD file on an ejected card, then an invalid path, then whether content
	 * info loads. Without content info the file must exist before callPlayer runs. With content
	 * info, expired content goes through renewal and other content plays at once.
	 */
	private void loadPlay(View view) {
		Object obj = view.getTag();
		if (obj instanceof VideoInfo) {
			Logger.d("VIDEOINFO 정보로 PLAYER 호출");
			final VideoInfo videoInfo = (VideoInfo)obj;
			final String path = videoInfo.getFilePath();

            // SD - CARD 에 컨텐츠가 존재하며, SD - CARD 가 유효하지 않을 경우.
            if (isSDCardFile(path) && isEjectSdCard()) {
                showDefaultMessage(R.string.donwload_unmount_storage);
                return;
            }

            // SD - CARD 에 컨텐츠가 존재하는 컨텐츠의 경우 스토리지가 마운트되어있지 않다면
            if (path != null && systemManager.isSDCardEnable(path) >= 0) {
                if (!checkExpired(videoInfo)) {
                    boolean isFileExists = false;
                    String baseRoot = systemManager.getRootPath();
                    if (!path.contains(baseRoot)) { // SD에 저장한 컨텐츠가 있다면
                        // A known external root means the card is usable, so a missing file is
                        // reported as absent content rather than as unmounted storage.
                        for (String root : systemManager.setAvaliableExternalBasePath()) { // SD의 저장영역에 루트가 있다면
                            if (path.contains(root)) {
                                isFileExists = true; // 사용 가능한 외부 저장소라는 의미
                                Logger.d("[ Content External Storage Available ]");
                                break;
                            }
                        }
                        if (isFileExists) { // 사용 가능한 외부 저장소라면
                            if (!systemManager.isFileExists(path)) { // 해당 SD에 컨텐츠가 존재하는지 확인한다.
                                Logger.d("[ File not Exists ]"); // 없다면
                                showDefaultMessage(R.string.external_content_not_exist);
                                return;
                            }
                        } else {
                            if (!systemManager.isFileExists(path)) {
                                Logger.d("[ File not Exists ]");
                                showDefaultMessage(R.string.donwload_unmount_storage);
                                return;
                            }
                        }
                    } else {
                        if (!systemManager.isFileExists(path)) {
                            Logger.d("[ File not Exists ]");
                            showDefaultMessage(R.string.content_info);
                            return;
                        }
                    }

                    // 콘텐츠 유효성 체크하여 실행한다.
                    callPlayer(videoInfo);
                } else {
                    if (videoInfo.isExpired()) {
                        int expiredCode = videoInfo.getExpiredCode();
                        // Content that has not started yet or whose period has ended is not
                        // offered renewal; only a toast with the decoded code is shown.
                        if (expiredCode == CDN_ERCODE.CDDR_DL_CONTENT_HEADER_TIME_NOT_START ||
                            expiredCode == CDN_ERCODE.CDDR_DL_CONTENT_HEADER_TIME_EXPIRED) {
                            String message = CDN_ERCODE.alertErrocode(expiredCode, res, activity.getPackageName());
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // After a successful renewal the user confirms, then content info is read
                        // again and the rows are redrawn to show the new status.
                        CustomDialog.DialogListenger renewalCompleteListener = new CustomDialog.DialogListenger() {
                            @Override
                            public void getActionState(int action) {
                                if (R.id.ok_btn == action) {
                                    // 리뉴얼된 컨텐츠 정보 한번더 체크
                                    checkExpired(videoInfo);
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        };
                        showOkCancelMessage(R.string.content_renewer, new CustomDialog.DialogListenger() {
                            @Override
                            public void getActionState(int action) {
                                if (action == R.id.ok_btn) {
                                    String renewalPath = videoInfo.getFilePath();
                                    DownLoadInfo downLoadInfo = new DownLoadInfo();
                                    // The rights XML is built from fixed start, end and play-count
                                    // values only when getUseInterface is false; otherwise an
                                    // empty rights string is sent.
                                    downLoadInfo.setStartDate("20160807012900");
                                    downLoadInfo.setEndDate("20200507012900");
                                    downLoadInfo.setPlayCount(9000);
                                    int ercode;
                                    if (!Preferences.getUseInterface(activity)) {
                                        ercode = systemManager.contentRenewal(renewalPath, downLoadInfo.getContentRightXML());
                                    } else {
                                        ercode = systemManager.contentRenewal(renewalPath, "");
                                    }
                                    // On failure the message has the exception tag stripped with
                                    // replaceAll, which treats the tag as a regular expression,
                                    // and the saved file path preference is cleared, as it also is
                                    // on cancel.
                                    if (ercode == CDN_ERCODE.CDDR_DL_RESULT_SUCCESS) { // 갱신성공시
                                        showDefaultMessage(R.string.content_renew_complete, renewalCompleteListener);
                                    } else {
                                        String message = systemManager.cdnCodeMsg(ercode);
                                        final String exceptionTag = systemManager.getExceptionTag();
                                        message = message.replaceAll(exceptionTag, "");
                                        Preferences.setSaveFilePath(activity, null);
                                        showDefaultMessage(message);
                                    }
                                } else {
                                    Preferences.setSaveFilePath(activity, null);
                                }
                            }
                        });
                        return;
                    }
                    // 콘텐츠가 만기 되지 않은 경우 바로 재생
                    callPlayer(videoInfo);
                    return;
                }
            } else {
                showDefaultMessage(R.string.donwload_unmount_storage);
                return;
            }
		}
	}

	/**
	 * Plays the filtered list from getVideoList; if every entry is filtered out, a no-content
	 * notice is shown instead.
	 */
	private void callPlayer(VideoInfo videoInfo) {
		final ArrayList<VideoInfo> videoList = getVideoList(videoInfo);
		if (videoList != null && videoList.size() !=0 ) {
			if (activity != null) {
				activity.callPlayer(videoList);
			}
		} else {
			showDefaultMessage(res.getString(R.string.playlist_nocontent_notify));
		}
	}

	// 콘트롤의 반응에 따라 여기서 처리가 시작된다.
	@Override
	public void onControl(View view) {
		if (view == null) return;
		int resId = view.getId();
        switch (resId) {
            case R.id.selectPlayList:
                Logger.d("SELECT PLAYLIST");
                if (view != null) {
                    Object obj = view.getTag();
                    if (obj instanceof VideoInfo) {
                        list.setVisibility(View.GONE);
                        final VideoInfo info = (VideoInfo) obj;
                        // The index is recorded so setListView can restore the scroll, and the
                        // list is hidden while the ContentView uses the same controls.
                        selectedPos = data.indexOf(info);
                        contentView = new ContentView(activity);
                        contentView.setControl(PlayList.this);
                        contentView.setControl(EDIT, TITLE, HISTORY);
                        contentView.setControl(ADD, list, callBack);
                        contentView.loadData(info);
                    }
                }
                break;
            case R.id.edit:
                editMode(view);
                break;
            case R.id.delete_btn:
                deleteSelectedList(view);
                break;
            case R.id.content_btn:
                if (view != null) loadPlay(view);
                break;
        }
	}

    public void setProjectInfo(ProjectInfo info) {
        this.info = info;
    }

    /**
     * Sets the project, then reloads its entries.
     */
    public void loadData(ProjectInfo info) {
	    setProjectInfo(info);
        loadData();
    }

	@SuppressWarnings("static-access")
    public void loadData() {
		if (info == null) return;
		final String projectName = info.getName();

        if (TITLE != null) {
            TITLE.setText(projectName);
        }
		
		boolean isUpdate = false;
        for(VideoInfo itemInfo : data) {
			if (!itemInfo.hasVideo()) {
				isUpdate = true;
                int id = itemInfo.getId();
				contentManager.deletePlaylist(id);
			}
		}
		
		// The adapter is told right away, so any early return below leaves an empty list shown.
		data.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		ArrayList<HashMap<String,?>> mList;
		try {
			if (contentManager == null) return;
			final int projectId = info.getId();
            Logger.e("PROJECT_ID: " + projectId);
			mList = contentManager.getPlayList(projectId,this.isUserType);
			if (mList == null) return;
            Logger.e("PROJECT_ID: " + projectId + " LISTSIZE=" + mList.size());
		} catch(Exception e) {
			Logger.e("PROJECT_LIST CALL FAIL", e);
			return;
		}
		// Each row is re-checked here so getView's icon and loadPlay's branch see current content
		// info.
		for (HashMap<String,?> hashMap : mList) {
			final VideoInfo info = new VideoInfo(hashMap);
			checkExpired(info);
			data.add(info);
		}

		if (isUpdate) {
			updatePosition();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
