/* Stub server (test only): one endpoint's answer, computed from the request and data files. */
package stubserver;

public interface Handler {
	void handle(Exchange ex) throws Exception;
}
