/*
 * End-to-end tests of JavaConnectionKit that start a local FTP server (Apache FtpServer) or SFTP
 * server (Apache MINA SSHD) whose user home is the temporary "home" folder. Each test then runs
 * the program in a separate JVM through upload and checks the remote copies, the status file and
 * the log. makeTrees rebuilds the local tree, the remote tree and the list file before every test.
 * Each server is started before upload and stopped after it returns. The child JVM's user.home is
 * the temporary root, so the SFTP client's ~/.ssh/known_hosts is the file that uploadBySftp writes
 * there.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

public class JavaConnectionKitTest {

    /**
     * List-file entries, relative to the local folder: "old" already exists remotely, and "new"
     * must be created before "new/b.bin" can be put into it.
     */
    private static final String[] LIST = {"a.txt", "old", "new", "new/b.bin"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File local;
    private File home;
    private String root;

    /** A local tree, and a remote folder "up" that holds "old" but lacks "new". */
    @Before
    public void makeTrees() throws Exception {
        // The trailing slash lets root + name address a file directly inside the temporary folder.
        root = tmp.getRoot() + "/";
        local = tmp.newFolder("local");
        new File(local, "old").mkdir();
        new File(local, "new").mkdir();
        // The CR LF, NUL and 0xFF bytes in these two files make any line-ending or charset
        // conversion in transit fail the byte comparison in assertUploaded.
        Files.write(new File(local, "a.txt").toPath(), "top\r\nfile\n".getBytes("UTF-8"));
        Files.write(new File(local, "new/b.bin").toPath(), "\0\r\n\377".getBytes("ISO-8859-1"));
        Files.write(new File(root + "list.txt").toPath(), Arrays.asList(LIST));
        // This folder must exist before uploadBySftp writes known_hosts into it.
        tmp.newFolder(".ssh");
        home = tmp.newFolder("home");
        new File(home, "up/old").mkdirs();
    }

    /** Runs the program in a JVM whose home is root. */
    private int upload(String transferType) throws Exception {
        // Arguments in order: transfer type, host, user, password, list file, local folder with
        // trailing slash, remote folder, log file and status file. waitFor returns the child's
        // exit code.
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + root,
                "-cp", System.getProperty("java.class.path"), "JavaConnectionKit", transferType, "localhost",
                "user", "pass", root + "list.txt", local + "/", "up", root + "log.txt", root + "status.txt")
                .inheritIO().start().waitFor();
    }

    private void assertUploaded() throws Exception {
        // Only the regular files are compared byte for byte; the folders are covered by their
        // entries in the status file.
        for (String file : new String[] {"a.txt", "new/b.bin"}) {
            assertArrayEquals(Files.readAllBytes(new File(local, file).toPath()),
                    Files.readAllBytes(new File(home, "up/" + file).toPath()));
        }
        String[] done = new String[LIST.length];
        for (int i = 0; i < LIST.length; i++) {
            done[i] = new File(local, LIST[i]).getAbsolutePath();
        }
        // The status file must list the absolute local path of every list entry, in list order,
        // with no other lines.
        assertEquals(Arrays.asList(done), Files.readAllLines(new File(root + "status.txt").toPath()));
        String log = new String(Files.readAllBytes(new File(root + "log.txt").toPath()), "UTF-8");
        assertTrue(log.contains("JavaConnectionKit Upload Complete"));
    }

    private int uploadBySftp(boolean knownHost) throws Exception {
        SshServer server = SshServer.setUpDefaultServer();
        // Port 22 matches the port that the SFTP client connects to.
        server.setPort(22);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((name, pass, session) -> "user".equals(name) && "pass".equals(pass));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // The SFTP root is home, so the remote folder "up" resolves to home/up.
        server.setFileSystemFactory(new VirtualFileSystemFactory(home.toPath()));
        server.start();
        if (knownHost) {
            // Writes one line, "localhost" followed by the server's public host key, so the
            // child's host-key check accepts this server.
            Files.write(new File(root + ".ssh/known_hosts").toPath(), Collections.singleton("localhost "
                    + PublicKeyEntry.toString(server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic())));
        }
        int status = upload("SFTP");
        server.stop();
        return status;
    }

    @Test
    public void ftpUploadsTheList() throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        // Port 21, the standard FTP control port, is where the program under test is expected to
        // connect.
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("user");
        user.setPassword("pass");
        user.setHomeDirectory(home.getPath());
        // Without WritePermission, the server would refuse the folder creation and stores the
        // upload needs.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        assertEquals(0, upload("FTP"));
        server.stop();
        assertUploaded();
    }

    @Test
    public void sftpUploadsTheList() throws Exception {
        assertEquals(0, uploadBySftp(true));
        assertUploaded();
    }

    @Test
    public void anUnknownHostKeyFailsTheRun() throws Exception {
        // Without a known_hosts entry, the connection fails, the program exits with 1 and never
        // writes the status file.
        assertEquals(1, uploadBySftp(false));
        assertFalse(new File(root + "status.txt").exists());
    }
}
