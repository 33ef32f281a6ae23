// Stand-in for asmack's org.jivesoftware.smack.AndroidConnectionConfiguration (asmack is not
// available; Smack 3.2.1 lacks it): a ConnectionConfiguration for host, port and service name.
package org.jivesoftware.smack;

public class AndroidConnectionConfiguration extends ConnectionConfiguration {

	public AndroidConnectionConfiguration(String host, int port, String serviceName) {
		super(host, port, serviceName);
	}
}
