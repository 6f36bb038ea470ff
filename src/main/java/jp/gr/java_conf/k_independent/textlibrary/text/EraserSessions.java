/*
 * Keeps an ordered list of eraser sessions together with one Path that merges their outlines. Each
 * session is unioned into or subtracted from the merged path according to its effect flag, in list
 * order, so a later union can fill back an area an earlier session removed. addSession updates the
 * path in steps, while parcel unpacking, copyFrom and readJson replay the whole list from an empty
 * path. Only the sessions are persisted, and the merged path is derived from them.
 */
package jp.gr.java_conf.k_independent.textlibrary.text;

import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class EraserSessions implements Parcelable {

    public static final String JSON_KEY_ERASER_SESSION_ARRAY = "EraserSessionArray";

    public static final Companion Companion = new Companion();

    private Path path = new Path();
    /**
     * Order matters, because replaying the same sessions in another order can give a different
     * merged path.
     */
    private List<EraserSession> sessions = new ArrayList<EraserSession>();

    public EraserSessions() {

    }

    /**
     * Only the session list is in the parcel; the merged path is computed again here.
     */
    private EraserSessions(Parcel in) {
        in.readTypedList(sessions, EraserSession.CREATOR);
        rebuildPath(path, sessions);
    }

    public static final Creator<EraserSessions> CREATOR = new Creator<EraserSessions>() {
        @Override
        public EraserSessions createFromParcel(Parcel in) {
            return new EraserSessions(in);
        }

        @Override
        public EraserSessions[] newArray(int size) {
            return new EraserSessions[size];
        }
    };

    public static final class Companion {
        private Companion() {}
    }

    /**
     * Returns the live object; clear, copyFrom and readJson reset it in place rather than
     * replacing it, so holders of it see those changes.
     */
    public final Path getPath() {
        return path;
    }

    /**
     * Applies the session on top of the current path before recording it, which gives the same
     * result as a full rebuild with the session appended.
     */
    public final void addSession(EraserSession session) {
        addSessionToPath(path, session);
        sessions.add(session);
    }

    public final void clear() {
        sessions.clear();
        path.reset();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(sessions);
    }

    /**
     * Copies each session with EraserSession's copy constructor, so the two objects share no paths
     * or points.
     */
    public final void copyFrom(EraserSessions origin) {
        path.reset();
        sessions.clear();
        for (EraserSession session : origin.sessions) {
            sessions.add(new EraserSession(session));
        }
        rebuildPath(path, sessions);
    }

    /**
     * Drops the existing sessions first; keys other than EraserSessionArray are skipped, and a
     * missing array leaves the list empty.
     */
    public final void readJson(JsonReader jsonReader) throws IOException {
        sessions.clear();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            if (JSON_KEY_ERASER_SESSION_ARRAY.equals(jsonReader.nextName())) {
                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    EraserSession eraserSession = new EraserSession(jsonReader);
                    sessions.add(eraserSession);
                }
                jsonReader.endArray();
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        rebuildPath(path, sessions);
    }

    public final void writeJson(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();
        jsonWriter.name(JSON_KEY_ERASER_SESSION_ARRAY);
        jsonWriter.beginArray();
        for (EraserSession session : sessions) {
            session.writeJson(jsonWriter);
        }
        jsonWriter.endArray();
        jsonWriter.endObject();
    }

    // An erasing session cuts its path out; a restoring session adds it back.
    private static void addSessionToPath(Path targetPath, EraserSession session) {
        if (! session.getEffect()) {
            targetPath.op(session.getPath(), Path.Op.DIFFERENCE);
        } else {
            targetPath.op(session.getPath(), Path.Op.UNION);
        }
    }

    /**
     * The result depends only on the list. E.g. [A with effect true, B with effect false] gives A
     * minus B, while [B false, A true] gives all of A, because subtracting from an empty path
     * leaves it empty.
     */
    private static void rebuildPath(Path targetPath, List<EraserSession> sessions) {
        targetPath.reset();
        for (EraserSession session : sessions) {
            addSessionToPath(targetPath, session);
        }
    }
}
