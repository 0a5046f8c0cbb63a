package DaldaVo.ul.pelmeRa;

/**
 * Takes the remote content URL out of a local server request path such as
 * "/http://host/file.dcf" (or "/host/file.dcf", taken as http).
 */
public class URLParser {
	private String contentURL;

	public void parseURL(String requestPath) {
		int i = requestPath.indexOf("http");
		contentURL = i >= 0 ? requestPath.substring(i) : "http://" + requestPath.replaceFirst("^/+", "");
	}

	public String getContentURL() {
		return contentURL;
	}
}
