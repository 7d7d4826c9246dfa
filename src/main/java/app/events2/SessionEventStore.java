/*
 * Stores crash-report events as JSON files under per-session directories and lists session and
 * event files. persistEvent encodes an event and names it from a per-instance AtomicInteger
 * counter. It writes the file through writeFile into the session's directory, then deletes the
 * oldest unlocked event files until the configured maximum remains. getAllEventFiles and
 * getSessionIds read the directory layout held by the FileStore, and readFile is the UTF-8
 * counterpart of writeFile. The counter starts at zero for every new instance, so event numbering
 * restarts with each store.
 */
package app.events2;

import sessions.SessionLogWriter;

import model.CrashReport;

import settings.SessionSettingsProvider;

import text.FormatHelper;

import serialization.ReportTransform;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

public final class SessionEventStore {
    /**
     * Length of "event" plus the ten-digit counter: "event0000000042" is 15 characters.
     * FileNamePrefixComparator compares only this prefix, so a trailing lock marker does not
     * change the order.
     */
    public static final int PREFIX_LENGTH = 15;
    public static final Charset UTF8 = Charset.forName("UTF-8");
    public static final ReverseFileNameComparator REVERSE_NAME_COMPARATOR = new ReverseFileNameComparator();
    public static final EventFileFilter EVENT_FILTER = new EventFileFilter();
    public static final ReportTransform REPORT_TRANSFORM = new ReportTransform();
    public final FileStore fileStore;
    public final SessionLogWriter logWriter;
    public final SessionSettingsProvider settingsProvider;
    /**
     * Source of event sequence numbers; getAndIncrement keeps numbers distinct across threads
     * sharing this instance.
     */
    public final AtomicInteger eventCounter = new AtomicInteger(0);

    public SessionEventStore(FileStore fileStore, SessionSettingsProvider sessionSettingsProvider, SessionLogWriter sessionLogWriter) {
        this.fileStore = fileStore;
        this.settingsProvider = sessionSettingsProvider;
        this.logWriter = sessionLogWriter;
    }

    /**
     * Deletes each file in list order and ignores the boolean result, so a file that cannot be
     * deleted is silently kept.
     */
    public static void deleteFiles(List<File> list) {
        for (File file : list) {
            file.delete();
        }
    }

    @NonNull
    public static String readFile(@NonNull File file) throws IOException {
        // Reads in 8 KB chunks into memory, and the loop ends on the first read that returns 0 or
        // -1. The whole content is decoded as UTF-8 at once, so a multi-byte character split
        // across chunks still decodes correctly.
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read > 0) {
                    byteArrayOutputStream.write(buffer, 0, read);
                } else {
                    return new String(byteArrayOutputStream.toByteArray(), UTF8);
                }
            }
        }
    }

    public static void writeFile(File file, String str) throws IOException {
        // FileOutputStream truncates any existing file, and the text is encoded as UTF-8. The
        // writer is closed on success and on failure, and a close error during failure is attached
        // as suppressed to the original throwable.
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file), UTF8);
        try {
            outputStreamWriter.write(str);
            outputStreamWriter.close();
        } catch (Throwable th) {
            try {
                outputStreamWriter.close();
            } catch (Throwable suppressed) {
                th.addSuppressed(suppressed);
            }
            throw th;
        }
    }

    /**
     * Returns open-session and closed-session files sorted together by name descending, followed
     * by native-session files sorted on their own. Native files therefore always come last,
     * whatever their names.
     */
    public final ArrayList<File> getAllEventFiles() {
        ArrayList<File> arrayList = new ArrayList<>();
        FileStore fileStore = this.fileStore;
        arrayList.addAll(FileStore.toFileList(fileStore.openSessionsDir.listFiles()));
        arrayList.addAll(FileStore.toFileList(fileStore.closedSessionsDir.listFiles()));
        ReverseFileNameComparator reverseFileNameComparator = REVERSE_NAME_COMPARATOR;
        Collections.sort(arrayList, reverseFileNameComparator);
        List<File> fileList = FileStore.toFileList(fileStore.nativeSessionsDir.listFiles());
        Collections.sort(fileList, reverseFileNameComparator);
        arrayList.addAll(fileList);
        return arrayList;
    }

    public final NavigableSet<String> getSessionIds() {
        // The TreeSet drops duplicate names, and its descending view puts the lexicographically
        // largest session id first.
        return new TreeSet<>(FileStore.toNameList(this.fileStore.sessionsRoot.list())).descendingSet();
    }

    /**
     * locked exempts the new event from the trimming below; sessionId picks the directory it is
     * written to.
     */
    public final void persistEvent(@NonNull CrashReport.Session.Event event, @NonNull String sessionId, boolean locked) {
        FileStore fileStore = this.fileStore;
        // Read on every call, so a changed limit applies from the next persisted event.
        int maxEvents = this.settingsProvider.getSettings().eventConfig.maxCustomEvents;
        REPORT_TRANSFORM.getClass();
        String json = ReportTransform.ENCODER.encode(event);
        // Index 42 gives the name "event0000000042", or "event0000000042_" when locked.
        int index = this.eventCounter.getAndIncrement();
        // A trailing "_" marks the event file as locked, so it is never trimmed below.
        String fileName = FormatHelper.concat("event", String.format(Locale.US, "%010d", Integer.valueOf(index)), locked ? "_" : "");
        try {
            writeFile(fileStore.getSessionFile(sessionId, fileName), json);
        } catch (IOException e) {
            Log.w("FirebaseCrashlytics", "Could not persist event for session " + sessionId, e);
        }
        UnlockedEventFileFilter unlockedEventFileFilter = new UnlockedEventFileFilter();
        fileStore.getClass();
        // Builds the session directory from sessionsRoot and sessionId, and mkdirs creates it if
        // it is absent before it is listed.
        File file = new File(fileStore.sessionsRoot, sessionId);
        file.mkdirs();
        List<File> fileList = FileStore.toFileList(file.listFiles(unlockedEventFileFilter));
        // Ascending order by the 15-character prefix puts the lowest counter values, the oldest
        // events, first so they are deleted first.
        Collections.sort(fileList, new FileNamePrefixComparator());
        // Delete the oldest unlocked events until no more than the configured maximum remain.
        int size = fileList.size();
        for (File eventFile : fileList) {
            // Example: with maxEvents 8 and 10 unlocked files, the first two are deleted and the
            // loop returns at the third; with 8 or fewer files nothing is deleted.
            if (size > maxEvents) {
                FileStore.deleteFile(eventFile);
                size--;
            } else {
                return;
            }
        }
    }
}
