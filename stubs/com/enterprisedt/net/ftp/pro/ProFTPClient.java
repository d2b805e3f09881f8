// Stand-in for edtFTPj/PRO's ProFTPClient, which no registry serves: edtFTPj's own
// FTPClient does the FTP work.
package com.enterprisedt.net.ftp.pro;

import com.enterprisedt.net.ftp.FTPClient;

public class ProFTPClient extends FTPClient implements ProFTPClientInterface {
}
