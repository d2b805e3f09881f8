// Stand-in for edtFTPj/PRO's ProFTPClientInterface, which no registry serves:
// only the members that JavaConnectionKit calls.
package com.enterprisedt.net.ftp.pro;

import com.enterprisedt.net.ftp.FTPException;

import java.io.IOException;

public interface ProFTPClientInterface {

    void chdir(String dir) throws IOException, FTPException;

    String pwd() throws IOException, FTPException;

    void put(String localPath, String remoteFile) throws IOException, FTPException;

    void mkdir(String dir) throws IOException, FTPException;

    void quit() throws IOException, FTPException;
}
