// Stand-in for edtFTPj/PRO's SSHFTPClient, which no registry serves: JSch does the
// SSH and SFTP work, on port 22, with password login.
package com.enterprisedt.net.ftp.ssh;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.util.concurrent.Callable;

public class SSHFTPClient implements ProFTPClientInterface {

    private final SSHFTPValidator validator = new SSHFTPValidator();
    private String remoteHost;
    private String user;
    private String password;
    private Session session;
    private ChannelSftp channel;

    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    public void setAuthentication(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public SSHFTPValidator getValidator() {
        return validator;
    }

    public void connect() throws FTPException {
        JSch jsch = new JSch();
        session = call(() -> {
            if (validator.hostValidationEnabled) {
                jsch.setKnownHosts("~/.ssh/known_hosts");
            }
            return jsch.getSession(user, remoteHost, 22);
        });
        session.setPassword(password);
        session.setConfig("StrictHostKeyChecking", validator.hostValidationEnabled ? "yes" : "no");
        channel = call(() -> {
            session.connect();
            ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
            sftp.connect();
            return sftp;
        });
    }

    /** SFTP moves bytes as they are. */
    public void setType(FTPTransferType type) {
    }

    public void chdir(String dir) throws FTPException {
        call(() -> { channel.cd(dir); return null; });
    }

    public String pwd() throws FTPException {
        return call(() -> channel.pwd());
    }

    public void put(String localPath, String remoteFile) throws FTPException {
        call(() -> { channel.put(localPath, remoteFile); return null; });
    }

    public void mkdir(String dir) throws FTPException {
        call(() -> { channel.mkdir(dir); return null; });
    }

    public void quit() {
        channel.disconnect();
        session.disconnect();
    }

    /** JSch errors come out as FTPException. */
    private static <T> T call(Callable<T> sftpCall) throws FTPException {
        try {
            return sftpCall.call();
        } catch (Exception e) {
            throw new FTPException(e.toString());
        }
    }
}
