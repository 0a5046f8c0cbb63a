package com.peldavo.nplayer.media.widget;

/** The display settings a video view offers to its setting popups: scaling, mirroring, aspect ratio and subtitle layout. */
public interface IVideoViewControl {
	boolean useSurfaceView();
	int getScalingMode();
	void setHorizontalMirror(boolean isMirror, boolean isUserAction);
	boolean isHorizontalMirror();
	void setVerticalMirror(boolean isMirror, boolean isUserAction);
	boolean isVerticalMirror();
	void setShowSubtitle(boolean isShow, boolean isUserAction);
	boolean isShowSubtitle();
	void setScalingMode(int scaleMode);
	void setAspectRatio(double width, double height, boolean isUserAction);
	void setAspectRatio(double width, double height);
	double getAspectRatioHeight();
	double getAspectRatioWidth();
	void setSubtitleFontSize(double sizeRatio);
	double getSubtitleFontSize();
	float getSubtitleFontPosition();
	void setSubtitleFontPosition(float marginBottom);
	int getSubtitleLayoutType();
}
