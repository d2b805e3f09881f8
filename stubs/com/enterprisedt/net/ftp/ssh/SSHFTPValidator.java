// Stand-in for what edtFTPj/PRO's SSHFTPClient.getValidator() returns, which no
// registry serves: host key validation, on until it is turned off.
package com.enterprisedt.net.ftp.ssh;

public class SSHFTPValidator {

    boolean hostValidationEnabled = true;

    public void setHostValidationEnabled(boolean enabled) {
        hostValidationEnabled = enabled;
    }
}
