package com.google.android.gms.cast;

/** Plain stand-in for the Google Cast SDK (play-services-cast-framework, served only as an AAR): a side track description. */
public class MediaTrack {
	public static final int TYPE_TEXT = 1;
	public static final int SUBTYPE_SUBTITLES = 1;

	public static class Builder {
		public Builder(long id, int type) {
		}

		public Builder setName(String name) {
			return this;
		}

		public Builder setContentId(String contentId) {
			return this;
		}

		public Builder setSubtype(int subtype) {
			return this;
		}

		public Builder setContentType(String contentType) {
			return this;
		}

		public Builder setLanguage(String language) {
			return this;
		}

		public MediaTrack build() {
			return new MediaTrack();
		}
	}
}
