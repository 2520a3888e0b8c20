package com.zalrotor.api.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import example.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipFile;

import okio.Okio;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer(0);
        System.setProperty("zalrotor.backend.url", backend.getUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("zalrotor.backend.url");
        backend.stop();
    }

    @Test
    public void writesTheServedFileAndReportsProgressUpToDone() throws Exception {
        // The file already exists before the download starts; the zip is written into it.
        final File file = folder.newFile();
        final List<long[]> reports = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        new FileDownloader(new ProgressListener() {
            @Override
            public void onProgress(long downloadedBytes, long totalBytes, boolean finished) {
                reports.add(new long[]{downloadedBytes, totalBytes});
                if (finished) {
                    done.countDown();
                }
            }

            @Override
            public void onFailure() {
            }
        }).download(backend.getUrl() + "fonts/fa.zip", file);

        // Progress arrives on another thread; the latch waits for the report marked finished.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        long length = file.length();
        // More than two reports means progress came in several steps, not only at the start and
        // the end.
        assertTrue(reports.size() > 2);
        for (int i = 0; i < reports.size(); i++) {
            // Every report carries the full length as its total, and the downloaded count never
            // falls.
            assertEquals(length, reports.get(i)[1]);
            assertTrue(i == 0 || reports.get(i)[0] >= reports.get(i - 1)[0]);
        }
        // The last report covers the whole file.
        assertEquals(length, reports.get(reports.size() - 1)[0]);
        // The zip holds the app's fonts as they are.
        File font = new File("src/main/assets/fonts/IRANSansMobile.ttf");
        try (ZipFile zip = new ZipFile(file)) {
            assertArrayEquals(Files.readAllBytes(font.toPath()),
                    Okio.buffer(Okio.source(zip.getInputStream(zip.getEntry(font.getName())))).readByteArray());
        }
    }

    @Test
    public void cancelledDownloadStops() throws Exception {
        File file = folder.newFile();
        // An array, so the listener can reach the downloader that is built around it.
        final FileDownloader[] downloader = new FileDownloader[1];
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch cancelled = new CountDownLatch(1);
        final AtomicBoolean finished = new AtomicBoolean();
        downloader[0] = new FileDownloader(new ProgressListener() {
            @Override
            public void onProgress(long downloadedBytes, long totalBytes, boolean done) {
                finished.set(done);
                if (cancelled.getCount() > 0) {
                    // The user cancels once download() has returned and holds the download.
                    try {
                        // Blocks the first progress report until download() has returned on the
                        // test thread; on that same thread this would never return.
                        started.await();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    downloader[0].cancel();
                    cancelled.countDown();
                }
            }

            @Override
            public void onFailure() {
            }
        });
        downloader[0].download(backend.getUrl() + "fonts/en.zip", file);
        started.countDown();

        assertTrue(cancelled.await(10, TimeUnit.SECONDS));
        // Lets any write after the cancel land before the file is measured.
        Thread.sleep(1000);
        // Only what was already buffered can have been written, far from the whole zip.
        assertFalse(finished.get());
        assertTrue(file.length() < 100 * 1024);
    }

    @Test
    public void aFailedDownloadIsReportedAndLeavesNoFile() throws Exception {
        File file = folder.newFile();
        final CountDownLatch failed = new CountDownLatch(1);
        new FileDownloader(new ProgressListener() {
            @Override
            public void onProgress(long downloadedBytes, long totalBytes, boolean done) {
            }

            @Override
            public void onFailure() {
                failed.countDown();
            }
        }).download(backend.getUrl() + "fonts/missing.zip", file);

        assertTrue(failed.await(10, TimeUnit.SECONDS));
        // The failure removes the file that newFile created.
        assertFalse(file.exists());
    }
}
