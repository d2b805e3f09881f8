/*
 * Uploads a list of local files and folders to a remote server over FTP or SFTP, and records each
 * finished entry in a status file. main reads nine arguments, attaches a file log, opens a
 * connection through one of the two factory methods, then changes to the remote target folder and
 * records its absolute path. For each line of the list, it returns to that base folder, because
 * uploadFile and createFolder leave the client inside subfolders. It then either creates the
 * folder or uploads the file. The helpers only chdir into parent folders and never create them, so
 * a list entry's parents must already exist remotely or appear earlier in the list.
 */
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.enterprisedt.net.ftp.pro.ProFTPClient;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;
import com.enterprisedt.net.ftp.ssh.SSHFTPClient;
import com.enterprisedt.util.debug.FileAppender;
import com.enterprisedt.util.debug.Level;
import com.enterprisedt.util.debug.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

public class JavaConnectionKit {

    public static void main(String[] args) {
        if (args.length < 9) {
            System.out.println(
                    "Usage: java JavaConnectionKit transfer-type remote-host username password filesList localBaseFolder remotedir logFile uploadStatusFile");
            System.exit(1);
        }

        String transferType = args[0];
        String remoteHost = args[1];
        String username = args[2];
        String password = args[3];
        String filesList = args[4];
        String localBaseFolder = args[5];
        String remoteDir = args[6];
        String logFile = args[7];
        String uploadStatusFile = args[8];

        try {
            Logger log = Logger.getLogger(JavaConnectionKit.class);
            Logger.setLevel(Level.DEBUG);
            FileAppender appender = new FileAppender(logFile);
            Logger.addAppender(appender);

            ProFTPClientInterface client = null;
            // The comparison is exact and case-sensitive, so any transfer type other than "FTP",
            // including "ftp", selects SFTP.
            if (transferType.equals("FTP")) {
                client = createFTPConnection(remoteHost, username, password, log);
            } else {
                client = createSFTPConnection(remoteHost, username, password, log);
            }

            log.info("Changing to remote folder: " + remoteDir);
            client.chdir(remoteDir);
            log.info("Changed remote folder");

            log.info("Getting the remote base folder");
            // The absolute path is captured so every loop iteration can return here; a relative
            // remoteDir could not be re-entered once the client has moved into a subfolder.
            String remoteBaseFolder = client.pwd();
            log.info("Remote base folder: " + remoteBaseFolder);

            BufferedReader filesListReader = new BufferedReader(new FileReader(filesList));
            PrintWriter uploadStatusWriter = new PrintWriter(new BufferedWriter(new FileWriter(uploadStatusFile)));
            String relativePath = null;

            while ((relativePath = filesListReader.readLine()) != null) {
                // The path is built by plain concatenation, so the separator must come from one of
                // the two parts, e.g. "/data/" + "a/b.txt" gives "/data/a/b.txt".
                File fileToUpload = new File(localBaseFolder + relativePath);

                // Move back to the remote base folder
                client.chdir(remoteBaseFolder);

                if (fileToUpload.isDirectory()) {
                    log.info("Creating folder: " + relativePath);
                    createFolder(client, relativePath);
                    log.info("Folder created");
                } else {
                    log.info("Uploading file: " + localBaseFolder + relativePath + " to: " + relativePath);
                    uploadFile(client, localBaseFolder + relativePath, relativePath);
                    log.info("File uploaded");
                }

                // Flushing after each entry keeps the status file current, so if a later entry
                // fails it lists exactly the entries completed before the failure.
                uploadStatusWriter.println(fileToUpload.getAbsolutePath());
                uploadStatusWriter.flush();

            }

            filesListReader.close();
            uploadStatusWriter.close();

            log.info("Quitting client");
            client.quit();
            log.info("JavaConnectionKit Upload Complete");
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    public static ProFTPClientInterface createFTPConnection(String remoteHost, String username, String password, Logger log)
            throws IOException, FTPException {
        log.info("Creating FTP client");
        ProFTPClient client = new ProFTPClient();

        log.info("Setting remote host");
        client.setRemoteHost(remoteHost);

        log.info("Connecting to server " + remoteHost);
        client.connect();
        log.info("Connected to server " + remoteHost);

        log.info("Logging in with username=" + username);
        client.login(username, password);
        log.info("Logged in");

        log.info("Setting transfer mode to BINARY");
        // Binary mode sends file bytes unchanged, with no line-ending conversion.
        client.setType(FTPTransferType.BINARY);

        client.setParserLocale(Locale.US);

        return client;
    }

    public static ProFTPClientInterface createSFTPConnection(String remoteHost, String username, String password, Logger log)
            throws IOException, FTPException {
        log.info("Creating SFTP client");
        SSHFTPClient client = new SSHFTPClient();

        client.setRemoteHost(remoteHost);

        log.info("Setting user-name and password");
        client.setAuthentication(username, password);

        log.info("Turning on server validation");
        // With validation enabled, connect succeeds only if the validator accepts the server's
        // host key.
        client.getValidator().setHostValidationEnabled(true);

        log.info("Connecting to server " + remoteHost);
        client.connect();
        log.info("Setting transfer mode to BINARY");
        client.setType(FTPTransferType.BINARY);

        return client;
    }

    public static void uploadFile(ProFTPClientInterface client, String filePath, String relativePath)
            throws IOException, FTPException, Exception {
        // For "a/b/c.txt" the split gives ["a","b","c.txt"]; the loop enters a and then b, leaving
        // counter at 2, so put writes c.txt into b. A name without "/" skips the loop and is
        // written in the current folder.
        String[] pathSplit = relativePath.split("/");
        int counter = 0;

        for (counter = 0; counter < (pathSplit.length - 1); counter++) {
            client.chdir(pathSplit[counter]);
        }

        client.put(filePath, pathSplit[counter]);
    }

    public static void createFolder(ProFTPClientInterface client, String relativePath)
            throws IOException, FTPException, Exception {
        String[] pathSplit = relativePath.split("/");
        int counter = 0;

        for (counter = 0; counter < (pathSplit.length - 1); counter++) {
            client.chdir(pathSplit[counter]);
        }

        String folderToCreate = pathSplit[counter];

        // A successful chdir means the folder already exists, so it is not created again. An
        // FTPException triggers mkdir, which leaves the client in the parent instead; main resets
        // to the base folder either way.
        try {
            client.chdir(folderToCreate);
        } catch (FTPException e) {
            client.mkdir(folderToCreate);
        }

    }

}
