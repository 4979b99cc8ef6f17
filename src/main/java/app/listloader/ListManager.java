/*
 * Bundles several unrelated helpers into one class whose four untyped fields (primary, context,
 * store, holder) take a different role for each constructor. Each method casts those fields back
 * to the types its constructor stored, so a method called on an instance built by a different
 * constructor fails with a ClassCastException or NullPointerException. downloadLists fetches a
 * named list and its index into the app's files directory. lookupOfflineCode scans a binary list
 * stream through one shared scratch buffer with readMagic, readInt and readByte. Other forms adapt
 * support action-mode callbacks, run work in sequence on an executor, chain variable scopes for a
 * script interpreter, persist a Bundle in SharedPreferences and index emoji metadata.
 */
package app.listloader;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.n0_2;
import androidx.core.util.Preconditions;

import actionmode.ActionModeCallback;
import actionmode.ActionModeWrapper;

import analytics.AnalyticsLogger;
import analytics.AnalyticsPrefs;
import analytics.AnalyticsService;
import analytics.TaskStep;

import callbacks.IndexedCallback;

import callfilter.app.PblActivity;
import callfilter.app.R;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;

import com.google.android.gms.internal.measurement.b1_2;
import com.google.android.gms.internal.measurement.b3_2;
import com.google.android.gms.internal.measurement.ga;
import com.google.android.gms.internal.measurement.i3_2;

import components.ComponentDefaults;

import crashlog.CrashLog;

import databinding.FragmentHomeBinding;

import flatbuffer.FlatTable;
import flatbuffer.MetadataList;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import interceptors.UserAgentInterceptor;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.appcompat.view.menu.MenuWrapperICS;
import androidx.core.internal.view.SupportMenu;
import androidx.core.internal.view.SupportMenuItem;

import offline.ReadState;

import playcore.StateListener;
import playcore.StateNotifier;
import playcore.StateUpdate;

import report.BinaryImage;
import report.Guards;
import report.OsInfo;

import androidx.constraintlayout.core.SolverVariable;
import androidx.core.util.Pools;

import splitcompat.SplitExtractor;
import splitcompat.SplitFile;
import splitcompat.ZipEntryProcessor;

import stacktrace.StackTraceTrimmer;

import statelist.StateAnimation;

import tasks.ChainedWork;
import tasks.Work;

import taskutil.TaskResults;

import kotlin.text.StringsKt;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the support action-mode callback by forwarding to a platform callback, and the
 * zip-entry hook by delegating to a split extractor; both forms depend on the fields having been
 * set by a matching constructor.
 */
public final class ListManager implements ActionModeCallback, ZipEntryProcessor {

    /**
     * Created lazily by getInstance with kind 0, which falls through to the default branch of the
     * int constructor: holder is an ArrayDeque and the other three fields are null.
     */
    public static ListManager instance;

    /**
     * These four fields have no fixed meaning; the constructor that built the instance decides
     * what each holds, and every method comment below names the layout it expects.
     */
    public Object primary;
    public Object context;
    public Object store;
    public Object holder;

    /**
     * Leaves all four fields null, so almost every method here throws until the fields are
     * assigned from outside.
     */
    public ListManager() {
    }

    // Singleton
    public static synchronized ListManager getInstance() {
        // The method is synchronized on the class, so concurrent first calls still create exactly
        // one instance.
        if (instance == null)
            instance = new ListManager(0);

        return instance;
    }

    /**
     * Stores a parent view group, an arbitrary value and two views in the same order as the
     * parameters.
     */
    public ListManager(final ViewGroup parent, Object value, View v2, View v3) {
        primary = parent;
        context = value;
        store = v2;
        holder = v3;
    }

    /**
     * Layout for offline lookup: primary is the phone number text, context the list stream, store
     * the list file path, and holder a 200-byte scratch buffer. readMagic, readInt and readByte
     * all overwrite the start of this buffer on every read, so a value must be used before the
     * next read.
     */
    public ListManager(String name, BufferedInputStream in2, String fileName) {
        primary = name;
        context = in2;
        store = fileName;
        holder = new byte[200];
    }

    /**
     * Layout for downloadLists: context is the Android context, primary the list name, store the
     * activity (null is allowed and skips its callbacks), and holder the binding whose status text
     * is updated.
     */
    public ListManager(final Context context, final String lastLoadedList, final PblActivity pblActivity, FragmentHomeBinding fragmentHomeBinding) {
        this.context = context;
        this.primary = lastLoadedList;
        store = pblActivity;
        holder = fragmentHomeBinding;
    }

    /**
     * The parameter order (holder, primary, context, store) differs from the order of the field
     * declarations, so callers must pass the values in this order and not in declaration order.
     */
    public ListManager(Object holderValue, Object primaryValue, Object contextValue, Object storeValue)
    {
        holder = holderValue;
        primary = primaryValue;
        context = contextValue;
        store = storeValue;
    }

    /**
     * primary must be a platform ActionMode.Callback; the support mode and menu are converted
     * through getShellActionMode and getMenuWrapper, which hand back the same wrapper objects on
     * later callbacks.
     */
    @Override
    public final boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, SupportMenu menu) {
        // The platform callback's answer is returned unchanged to the support action-mode
        // machinery.
        return ((ActionMode.Callback) primary).onPrepareActionMode(this.getShellActionMode(mode), this.getMenuWrapper(menu));
    }

    /**
     * Uses the cached mode wrapper; neither this method nor any other here removes the wrapper
     * from store.
     */
    @Override
    public final void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
        ((ActionMode.Callback) primary).onDestroyActionMode(this.getShellActionMode(mode));
    }

    @Override
    public final boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, SupportMenu menu) {
        return ((ActionMode.Callback) primary).onCreateActionMode(this.getShellActionMode(mode), this.getMenuWrapper(menu));
    }

    @Override
    public final boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem menuItem) {
        // Unlike menus, each clicked item gets a new MenuItemWrapperICS on every call rather than
        // a cached one.
        return ((ActionMode.Callback) primary).onActionItemClicked(this.getShellActionMode(mode), new MenuItemWrapperICS((Context) context, (SupportMenuItem) menuItem));
    }

    /**
     * Serial queue for the kind 21 layout: context is the current tail task, primary the executor
     * and store the lock. The new step is chained after the tail, and then the tail is replaced by
     * a follow-up of that step, so the next enqueue waits for it. Holding the lock makes reading
     * and replacing the tail one atomic step; without it, two callers could chain onto the same
     * tail and run concurrently. The caller receives the step itself, not the follow-up.
     */
    public final ChainedWork enqueue(Callable callable) {
        Object lock = store;
        synchronized (lock) {
            ChainedWork work = ((Work) context).thenApply((Executor) primary, new TaskStep(this, 16, callable));
            context = work.thenApply((Executor) primary, new IndexedCallback(29, this));
            return work;
        }
    }

    /**
     * Same tail bookkeeping as enqueue, but the step is attached with thenCompose instead of
     * thenApply.
     */
    public final ChainedWork enqueueChained(Callable callable) {
        Object lock = store;
        synchronized (lock) {
            ChainedWork work = ((Work) context).thenCompose((Executor) primary, new TaskStep(this, 16, callable));
            context = work.thenApply((Executor) primary, new IndexedCallback(29, this));
            return work;
        }
    }

    /**
     * Delegates to the SplitExtractor in holder, passing the SplitFile in primary, the set of
     * wanted files and a callback bound to this instance.
     */
    @Override
    public final void processZip(ZipFile zipFile, HashSet files) throws IOException {
        ((SplitExtractor) holder).extract(((SplitFile) primary), files, new androidx.fragment.app.n_2(this));
    }

    /**
     * Captures a throwable as plain data: message, class name and trimmed stack trace. The cause
     * is converted recursively into holder, so the causes form a linked chain of instances that
     * ends with holder set to null.
     */
    public ListManager(Throwable throwable, StackTraceTrimmer trimmer) {
        primary = throwable.getLocalizedMessage();
        context = throwable.getClass().getName();
        store = trimmer.trim(throwable.getStackTrace());
        throwable = throwable.getCause();
        holder = ((throwable == null) ? null : new ListManager(throwable, trimmer));
    }

    /**
     * Emoji index layout: holder is the typeface, primary the flatbuffer metadata list, store the
     * root trie node, and context a char array holding every code point.
     */
    public ListManager(Typeface typeface, MetadataList metadataList) {
        holder = typeface;
        primary = metadataList;
        store = new androidx.emoji2.text.EmojiTrieNode(1024);

        FlatTable metadata = (MetadataList) primary;
        // Reads the vector in field slot 6. fieldOffset returns 0 when the field is absent, and
        // then the length counts as 0.
        int listOffset = metadata.fieldOffset(6);
        int size;
        if (listOffset != 0) {
            int vectorStart = listOffset + metadata.position;
            // The int at the field position is a relative offset to the vector, and the vector's
            // first int is its element count.
            int vectorPosition = metadata.buffer.getInt(vectorStart) + vectorStart;
            size = metadata.buffer.getInt(vectorPosition);
        } else {
            size = 0;
        }
        // Two chars are reserved per entry because one code point may need a surrogate pair. For
        // example, 3 entries give char[6], and entry 1 writes at indexes 2 and 3.
        context = new char[size * 2];

        // Reads the same vector length a second time to bound the loop; the value equals size
        // above.
        FlatTable metadataAgain = (MetadataList) primary;
        int listOffsetAgain = metadataAgain.fieldOffset(6);
        int count;
        if (listOffsetAgain != 0) {
            int vectorStart = listOffsetAgain + metadataAgain.position;
            int vectorPosition = metadataAgain.buffer.getInt(vectorStart) + vectorStart;
            count = metadataAgain.buffer.getInt(vectorPosition);
        } else {
            count = 0;
        }

        for (int index = 0; index < count; index++) {
            androidx.emoji2.text.EmojiEntry emoji = new androidx.emoji2.text.EmojiEntry(this, index);
            FlatTable item = emoji.itemTable();
            int codepointOffset = item.fieldOffset(4);
            // Writes the entry's code point (field slot 4, or 0 when absent) at index*2. A code
            // point in the Basic Multilingual Plane fills one char and leaves the second slot at
            // 0.
            Character.toChars(codepointOffset != 0 ? item.buffer.getInt(codepointOffset + item.position) : 0, (char[]) context, index * 2);
            // An entry with no code points throws IllegalArgumentException before it reaches the
            // trie. Otherwise the entry is inserted over the inclusive range 0 to count minus 1.
            Preconditions.checkArgument(emoji.codepointCount() > 0, "invalid metadata codepoint length");
            ((androidx.emoji2.text.EmojiTrieNode) store).put(emoji, 0, emoji.codepointCount() - 1);
        }
    }

    /**
     * Kind 16 layout: primary is the list of tracked state animations and holder the end listener
     * bound to this instance. The listener is registered before the tuple is stored.
     */
    public final void trackAnimation(int[] specs, ValueAnimator animator) {
        StateAnimation tuple = new StateAnimation(specs, animator);
        animator.addListener((Animator.AnimatorListener) holder);
        ((ArrayList) primary).add(tuple);
    }

    /**
     * Builder validation: the names of all missing required fields are collected, so one exception
     * reports them together. For example, null baseAddress and name give "Missing required
     * properties: baseAddress name". holder is passed through and may be null.
     */
    public final BinaryImage buildInfo() {
        String missing = "";

        if ((Long) context == null) {
            missing = " baseAddress";
        }

        if ((Long) store == null) {
            missing = missing.concat(" size");
        }

        if ((String) primary == null) {
            missing = missing.concat(" name");
        }

        if (missing.isEmpty()) {
            // The casts here assume context and store hold Long values; a value of another type
            // fails with ClassCastException, not with the missing-properties message.
            return new BinaryImage((Long) context, (Long) store, (String) primary, (String) holder);
        }

        throw new IllegalStateException("Missing required properties:".concat(missing));
    }

    /**
     * All four values are required. For example, a null platform and a null jailbroken flag give
     * "Missing required properties: platform jailbroken".
     */
    public final OsInfo buildDeviceInfo()
    {
        String missing = "";

        if ((Integer) store == null) {
            missing = " platform";
        }

        if ((String) primary == null) {
            missing = missing.concat(" version");
        }

        if ((String) holder == null) {
            missing = missing.concat(" buildVersion");
        }

        if ((Boolean) context == null) {
            missing = missing.concat(" jailbroken");
        }

        if (missing.isEmpty()) {
            return new OsInfo((Integer) store, (String) primary, (String) holder, (Boolean) context);
        }

        throw new IllegalStateException("Missing required properties:".concat(missing));
    }

    /**
     * Returns a code for the number in primary, or "0" when there is no match or the read fails.
     * The result is the decimal form of a signed byte in format 1, and a two-character code in the
     * other format.
     */
    public final String lookupOfflineCode() {

        // Numbers longer than 14 characters are cut to their first 14 before any parsing, and
        // primary itself is overwritten.
        if (((String) primary).length() > 14)
            primary = ((String) primary).substring(0, 14);

        long _phone;
        String _desc;
        // A number shorter than 10 characters is used whole; a longer one drops its first three
        // characters. For example, "123456789012" becomes "456789012". These parses run outside
        // the try block, so non-digit input throws NumberFormatException to the caller instead of
        // returning "0".
        if (((String) primary).length() < 10) {
            _phone = Long.parseLong((String) primary);
            _desc = (String) primary;
        } else {
            _phone = Long.parseLong(((String) primary).substring(3));
            _desc = ((String) primary).substring(3);
        }

        // The file length is used only for the diagnostics in ReadState. An empty path or any
        // failure leaves it at 0.
        long fileLength = 0;
        try {
            if (!((String) store).equals("")) {
                fileLength = new File((String) store).length();
            }
        } catch (Exception ignored) {
        }

        final long start = System.currentTimeMillis();

        try {
            CrashLog.getInstance().log("Offline start: " + start);

            // The stream must begin with the two header characters checked below. An
            // InvalidObjectException for a bad header is caught by the outer handler, which
            // records it and returns "0".
            final String magic = readMagic((BufferedInputStream) context);

            if (!StringsKt.startsWith(magic, "ZI", false))
                throw new InvalidObjectException("Invalid header!");

            // The record count is a little-endian int. A negative count makes both loops below
            // skip, and the method ends with "0".
            final long count = readInt((BufferedInputStream) context, new ReadState());

            final byte compactformat = readByte((BufferedInputStream) context);

            // Format 1 compares the full parsed number with each record and returns the first
            // match. This path writes no "Offline finish" log.
            if (compactformat == 1) {
                // Each record: 4-byte number followed by a 1-byte code
                for (long i = count; i > 0; i--) {
                    long phone = readInt((BufferedInputStream) context, new ReadState());
                    byte desc = readByte((BufferedInputStream) context);

                    if (phone == _phone) {
                        // desc is a signed byte, so a code byte of 0xFF is returned as "-1".
                        return String.valueOf(desc);
                    }
                }
            } else {
                // Each record: 4-byte leading digits, 1-byte section of the trailing digits, 1-byte code
                long _sphone;
                // Numbers longer than 8 digits are matched on their first 9 digits; the remaining
                // digits select a section.
                if (_desc.length() > 8)
                    _sphone = Long.parseLong(_desc.substring(0, 9));
                else
                    _sphone = Long.parseLong(_desc);

                int _section;
                // The section encodes the trailing digits. Fewer than 10 characters give 0.
                // Exactly 10 characters give the last digit, with "0" mapped to 100. For 11
                // characters, "00" maps to 200, a leading zero such as "05" maps to 105, and any
                // other pair such as "47" parses as 47. Because of the earlier truncation, _desc
                // has at most 11 characters.
                if (_desc.length() < 10)
                    _section = 0;
                else if (_desc.length() < 11)
                    _section = StringsKt.takeLast(_desc, 1).equals("0") ? 100 : Integer.parseInt(StringsKt.takeLast(_desc, 1));
                else
                    _section = StringsKt.takeLast(_desc, 2).equals("00") ? 200 : StringsKt.take(StringsKt.takeLast(_desc, 2), 1).equals("0") ? Integer.parseInt("10" + StringsKt.takeLast(StringsKt.takeLast(_desc, 2), 1)) : Integer.parseInt("0" + StringsKt.takeLast(_desc, 2));

                // Holds the previous record's raw values so that readInt can log what was read
                // just before a failure.
                String lastCompactCache = "";

                for (long i = count; i > 0; i--) {

                    // Progress details travel with each int read; on end of file, readInt logs
                    // them before it throws.
                    ReadState bundle = new ReadState();

                    bundle.total = count;
                    bundle.current = i;
                    bundle.fileName = (String) store;
                    bundle.fileSize = fileLength;
                    bundle.lastRead = lastCompactCache;

                    long phone = readInt((BufferedInputStream) context, bundle);

                    // Section and code are masked to the range 0 to 255, unlike format 1, which
                    // keeps the signed byte.
                    int section = readByte((BufferedInputStream) context) & 0xFF;
                    int desc = readByteOrFail((BufferedInputStream) context) & 0xFF;

                    // Concatenates the values without separators, for diagnostics only.
                    lastCompactCache = "" + phone + section + desc;

                    // The non-short-circuit & evaluates both comparisons; a match needs both the
                    // leading digits and the section to be equal.
                    if ((phone == _sphone) & (section == _section)) {
                        String desc2d = String.valueOf(desc);

                        String newLastCompactCache_;
                        String newLastCompactCache;
                        // Codes of 100 to 255 become "1" plus their middle digit, e.g. 157 gives
                        // "15". Shorter codes become "2" plus their first digit, e.g. 42 gives
                        // "24" and 7 gives "27".
                        if (desc2d.length() == 3) {
                            newLastCompactCache_ = "1";
                            newLastCompactCache = desc2d.substring(1, 2);
                        } else {
                            newLastCompactCache_ = "2";
                            newLastCompactCache = desc2d.substring(0, 1);
                        }

                        final long end = System.currentTimeMillis();

                        CrashLog.getInstance().log("Offline finish: " + end + ", run: " + (end - start));
                        return newLastCompactCache_ + newLastCompactCache;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including end of file reported by the read helpers, is recorded and
            // reported as "0" rather than thrown.
            CrashLog.getInstance().recordException(e);
            return "0";
        }

        final long end = System.currentTimeMillis();
        CrashLog.getInstance().log("Offline end: " + end + ", run: " + (end - start));
        return "0";
    }

    public final void saveListStatus(String clName)
    {
        // Writes the name of the loaded list, the current time formatted with the resource pattern
        // in the default locale, and status 1. apply writes to storage asynchronously.
        SharedPreferences prefs = ((Context) context).getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = null;
        if (prefs != null) {
            editor = prefs.edit();
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(((Context) context).getString(R.string.dateTimeFormat), Locale.getDefault());
        String formattedDate = simpleDateFormat.format(new Date());
        if (editor != null) {
            editor.putString("clName", clName);
        }
        if (editor != null) {
            editor.putString("clDate", formattedDate);
        }
        if (editor != null) {
            editor.putInt("clStatus", 1);
        }
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Reads one byte into the shared holder buffer. End of file (read returns -1) or a zero-length
     * read throws IOException after the diagnostics are logged, including the number in primary.
     */
    public final byte readByte(final BufferedInputStream bufferedInputStream) throws IOException {

        final byte[] read = (byte[]) holder;
        if (bufferedInputStream.read(read, 0, 1) == 1) {
            return ((byte[]) holder)[0];
        } else {
            final int size = ((byte[]) holder).length;
            String bundleRead = ((byte[]) holder).toString();

            bundleRead = (bundleRead == null) ? "null" : bundleRead;
            CrashLog.getInstance().log("Size:: " + size);
            CrashLog.getInstance().log("Read: " + bundleRead);

            CrashLog.getInstance().log("Unexpected end of file, phone: " + (String) primary);

            throw new IOException("Unexpected end of file");
        }
    }

    /**
     * Same contract as readByte; lookupOfflineCode uses it for the code byte of each compact
     * record.
     */
    public final byte readByteOrFail(BufferedInputStream bufferedInputStream)
    throws IOException {

        byte[] read = (byte[]) holder;
        if (bufferedInputStream.read(read, 0, 1) == 1) {
            return ((byte[]) holder)[0];
        } else {

            int size = ((byte[]) holder).length;
            String bundleRead = ((byte[]) holder).toString();

            bundleRead = (bundleRead == null) ? "null" : bundleRead;
            CrashLog.getInstance().log("Size:: " + size);
            CrashLog.getInstance().log("Read: " + bundleRead);

            CrashLog.getInstance().log("Unexpected end of file, phone: " + (String) primary);

            throw new IOException("Unexpected end of file");
        }

    }

    // Reads a little-endian 32-bit integer
    public final int readInt(final BufferedInputStream bufferedinputstream, final ReadState bundle) throws IOException {

        // Fills the first four bytes of the shared buffer; a short read is treated like end of
        // file.
        final byte[] read = (byte[]) holder;
        if (bufferedinputstream.read(read, 0, 4) == 4) {
            // Byte 0 is the least significant. For example, bytes 01 02 00 00 give 0x0201 = 513. A
            // set top bit in byte 3 makes the result negative, because it is returned as an int.
            return (((read[3] & 0xFF) << 24) | ((read[0] & 0xFF) | ((read[1] & 0xFF) << 8))) | ((read[2] & 0xFF) << 16);
        } else {

            final int size = ((byte[]) holder).length;
            String bundleRead = ((byte[]) holder).toString();

            // The ReadState fields identify where the file ended: record total, the countdown
            // position, file name, size and the last record read.
            CrashLog.getInstance().log("All:" + bundle.total);
            CrashLog.getInstance().log("Current:" + bundle.current);
            CrashLog.getInstance().log("fileName:" + bundle.fileName);
            CrashLog.getInstance().log("fileSize:" + bundle.fileSize);
            CrashLog.getInstance().log("lastRead:" + bundle.lastRead);

            CrashLog.getInstance().log("Unexpected end of file, phone: " + (String) primary);

            throw new IOException("Unexpected end of file");
        }

    }

    /**
     * Posts a state update to the notifier's handler with the listener in primary and the delay,
     * so it runs on the handler's thread and not on the caller's.
     */
    public final void scheduleUpdate(int delayMillis) {
        ((StateNotifier) holder).handler.post(new StateUpdate(((StateNotifier) holder), (StateListener) primary, 6, delayMillis));
    }

    /**
     * Cached per SupportMenu, so every callback on the same menu gets the same wrapper.
     */
    public final Menu getMenuWrapper(SupportMenu menu) {
        // holder must be a SimpleArrayMap. On a miss, a new MenuWrapperICS is built with the
        // context in context and stored under the same menu.
        Menu wrapper = (Menu) ((SimpleArrayMap) holder).getOrDefault(menu, null);
        if (wrapper == null) {
            wrapper = new MenuWrapperICS(((Context) context), menu);
            ((SimpleArrayMap) holder).put(menu, wrapper);
        }

        return wrapper;
    }

    /**
     * Linear search of the wrapper list in store by reference identity; null entries are skipped.
     * On a miss, a new wrapper is appended, so the list grows by one for each distinct mode.
     */
    public final ActionModeWrapper getShellActionMode(androidx.appcompat.view.ActionMode mode) {
        int j;
        for (j = 0; j < ((ArrayList) store).size(); ++j) {
            ActionModeWrapper supportActionModeWrapper = (ActionModeWrapper) ((ArrayList) store).get(j);
            if (supportActionModeWrapper != null && supportActionModeWrapper.wrappedMode == mode) {
                return supportActionModeWrapper;
            }
        }

        ActionModeWrapper w = new ActionModeWrapper((Context) context, mode);
        ((ArrayList) store).add(w);
        return w;
    }

    /**
     * No-op when store holds no activity. Otherwise a UI update bound to this instance is posted
     * to the activity's main thread.
     */
    public final void refreshOnUiThread() {
        if (((PblActivity) store) != null) {
            ((PblActivity) store).runOnUiThread(new androidx.activity.UiThreadUpdate(7, ListManager.this));
        }
    }

    /**
     * The check result is cached in store, which must start as null or a Boolean. Only the first
     * call queries the permission, where 0 is PackageManager.PERMISSION_GRANTED. The
     * missing-permission note is logged at debug level on every call while the permission is
     * denied.
     */
    public final boolean hasNetworkStatePermission(Context appContext) {
        if ((Boolean) store == null) {
            store = appContext.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == 0;
        }
        if (!(Boolean) store && Log.isLoggable("FirebaseMessaging", 3)) {
            Log.d("FirebaseMessaging",
                    "Missing Permission: android.permission.ACCESS_NETWORK_STATE this should normally be included by the manifest merger, but may needed to be manually added to your manifest");
        }
        return (Boolean) store;
    }

    /**
     * Same caching as hasNetworkStatePermission, but for the wake-lock permission and stored in
     * context.
     */
    public final boolean hasWakeLockPermission(Context appContext) {
        if ((Boolean) context == null) {
            context = appContext.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == 0;
        }
        if (!(Boolean) context && Log.isLoggable("FirebaseMessaging", 3)) {
            Log.d("FirebaseMessaging",
                    "Missing Permission: android.permission.WAKE_LOCK this should normally be included by the manifest merger, but may needed to be manually added to your manifest");
        }
        return (Boolean) context;
    }

    /**
     * Scope layout: store maps names to values and holder holds names that cannot be reassigned.
     * Only this scope is changed, and a null value removes the local name.
     */
    public final void defineLocal(String name, com.google.android.gms.internal.measurement.n_2 value) {
        if (((Map) holder).containsKey(name)) {
            return;
        }
        if (value == null) {
            ((Map) store).remove(name);
            return;
        }
        ((Map) store).put(name, value);
    }

    /**
     * Assignment resolves outward: if this scope lacks the name but an ancestor defines it, that
     * ancestor is updated. For example, a parent with x and a child without x leads to the
     * parent's x being set. Otherwise the name is written locally under the same rules as
     * defineLocal.
     */
    public final void setValue(String name, com.google.android.gms.internal.measurement.n_2 value) {
        if (!((Map) store).containsKey(name)) {
            ListManager parent = (ListManager) primary;
            if (parent != null && parent.isDefined(name)) {
                ((ListManager) primary).setValue(name, value);
                return;
            }
        }
        if (((Map) holder).containsKey(name)) {
            return;
        }
        if (value == null) {
            ((Map) store).remove(name);
            return;
        }
        ((Map) store).put(name, value);
    }

    /**
     * Walks the parent chain in primary and returns true at the first scope whose store contains
     * the name.
     */
    public final boolean isDefined(String name) {
        if (((Map) store).containsKey(name)) {
            return true;
        }
        ListManager parent = (ListManager) primary;
        if (parent != null) {
            return parent.isDefined(name);
        }
        return false;
    }

    /**
     * The new scope starts with empty maps, has this scope as its parent and shares the same
     * interpreter.
     */
    public final ListManager createChildScope() {
        return new ListManager(this, (i3_2) context);
    }

    /**
     * Evaluates through the interpreter in context, with this instance as the scope used for name
     * resolution.
     */
    public final com.google.android.gms.internal.measurement.n_2 evaluate(com.google.android.gms.internal.measurement.n_2 value) {
        return ((i3_2) context).E(this, value);
    }

    /**
     * Each kind selects a field layout. Kinds 22 and 23 leave every field null, and any unlisted
     * kind, including 0, gets only an ArrayDeque in holder.
     */
    public ListManager(int kind) {
        switch (kind) {
            case 2:
                // Three pools of 256 entries each and an array with room for 32 solver variables.
                primary = new Pools.SimplePool(256);
                context = new Pools.SimplePool(256);
                store = new Pools.SimplePool(256);
                holder = new SolverVariable[32];
                break;

            case 3:
                primary = new Pools.SimplePool(10);
                context = new SimpleArrayMap();
                store = new ArrayList();
                holder = new HashSet();
                break;

            case 5:
                primary = new ArrayMap();
                context = new SparseArray();
                store = new LongSparseArray();
                holder = new ArrayMap();
                break;

            case 12:
                context = null;
                store = new ArrayList();
                holder = null;
                primary = "";
                break;

            case 13:
                // Interpreter setup: store becomes the root scope and context a child scope of
                // that root. The root is seeded with "require" bound to the registry in holder and
                // with a runtime counter starting at 0.0. The registry's map also receives the
                // platform entry under "internal.platform".
                primary = new i3_2(27);
                store = new ListManager((ListManager) null, (i3_2) primary);
                context = ((ListManager) store).createChildScope();
                holder = new n0_2();
                ((ListManager) store).setValue("require", new ga((n0_2) holder));
                n0_2 registry = (n0_2) holder;
                b1_2 platform = b1_2.a;
                ((Map) registry.n).put("internal.platform", platform);
                ((ListManager) store).setValue("runtime.counter", new com.google.android.gms.internal.measurement.g_2(0.0));
                break;

            case 16:
                primary = new ArrayList();
                context = null;
                store = null;
                // Matches trackAnimation: the animation tuples go into primary, and holder is a
                // listener bound to this instance.
                holder = new androidx.appcompat.widget.AnimationEndListener(this);
                break;

            case 22:
                break;

            case 23:
                break;

            default:
                primary = null;
                context = null;
                store = null;
                holder = new ArrayDeque();
        }
    }

    /**
     * A variable scope: store holds this scope's values, holder the protected names, primary the
     * parent (null for the root), and context the interpreter shared along the chain.
     */
    public ListManager(ListManager parent, i3_2 interpreter) {

        store = new HashMap();
        holder = new HashMap();
        primary = parent;
        context = interpreter;
    }

    /**
     * Requires the layout from the context/list-name/activity/binding constructor. The OkHttp
     * calls use execute, which blocks the calling thread, so this must not run on the Android main
     * thread. The list and its index are fetched in sequence, and any exception ends in
     * refreshOnUiThread.
     */
    public final void downloadLists() {

        Context context2 = (Context) context;
        URL url, url2;
        // HTTP responses are cached in a 10 MiB (10 × 1024 × 1024 bytes) directory under the app
        // cache.
        Cache cache = new Cache(new File(context2.getCacheDir(), "http"), 10L * 1024 * 1024);

        final String filePath = context2.getFilesDir().toString();
        context2.getFilesDir();

        int pckg = 1201;

        String lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        String sLanguage = "nn";
        String sLevel = "1";
        String userAgent;

        String sPackage = String.valueOf(pckg);
        String sLang = lang;
        if (sLang == null)
            sLang = sLanguage;

        String sLevel2 = "2";
        // The level sent in the User-Agent is "1" when an activity is attached and "2" otherwise.
        if (((PblActivity) store) != null)
            sLevel2 = sLevel;

        SharedPreferences prefs2 = context2.getSharedPreferences("Security", Context.MODE_PRIVATE);
        String key = "";
        // The stored key (empty if missing) is combined with the locale and level and sent with
        // each request through the network interceptor.
        if (prefs2 != null)
            key = prefs2.getString("key", "");

        StringBuilder sb = new StringBuilder();

        sb.append(key).append("--").append(sLang).append(sLevel2);
        userAgent = "ListGuard " + sPackage + " " + sb.toString() + " (" + Build.BRAND +
                " " + Build.MODEL + ", API " + Build.VERSION.SDK_INT + ")";

        try {
            File filesDir = context2.getFilesDir();
            // Both target file names are checked before any request, so a list name such as "../x"
            // raises IOException, which the IOException handler below catches.
            requireInsideDirectory(filesDir, primary + ".txt");
            requireInsideDirectory(filesDir, primary + "_index.txt");

            url = new URL("https://api2.listguard.example/lists/" + primary + ".txt");
            url2 = new URL("https://api2.listguard.example/lists/" + primary + "_index.txt");

            // Create request for remote resource.
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            Request request = requestBuilder.build();
            Request.Builder requestBuilder2 = new Request.Builder();
            requestBuilder2.url(url2);
            Request request2 = requestBuilder2.build();

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.cache(cache);
            clientBuilder.addNetworkInterceptor(new UserAgentInterceptor(userAgent));
            OkHttpClient client = clientBuilder.build();

            try (Response response = client.newCall(request).execute()) {
                int code = response.code();
                // A 404 only updates the status text, and any other non-2xx code throws. In both
                // cases the index request below still does not run for the thrown case, but it
                // does run after a 404.
                if (code < 200 || code > 299) {
                    if (code == 404) {
                        if (((FragmentHomeBinding) holder) != null && ((FragmentHomeBinding) holder).statusText != null)
                            ((FragmentHomeBinding) holder).statusText.setText(((Context) context).getString(R.string.no_list_with_this_name_was_found));
                    } else
                        throw new IOException("Unexpected code " + response);
                } else {
                    // Any old copy is deleted first, and the whole body is read into memory and
                    // written in one call.
                    File file = new File(filePath + "/" + primary + ".txt");
                    if (file.exists())
                        file.delete();

                    try (FileOutputStream fos = new FileOutputStream(filePath + "/" + primary + ".txt")) {
                        fos.write(response.body().bytes());
                    }

                    File f = new File(filePath + "/" + primary + ".txt");
                    if (f.exists()) {
                        int file_size = (int) f.length();
                        // A file larger than one byte counts as success: status text, saved list
                        // status, then the activity callback. A file of 0 or 1 bytes is reported
                        // as failed.
                        if (file_size > 1) {
                            if (((FragmentHomeBinding) holder) != null && ((FragmentHomeBinding) holder).statusText != null)
                                ((FragmentHomeBinding) holder).statusText.setText(((Context) context).getString(R.string.loaded_and_enabled));

                            saveListStatus((String) primary);

                            PblActivity pbl = (PblActivity) store;
                            if (pbl != null)
                                pbl.onListLoaded();

                        } else {
                            if (((PblActivity) store) != null)
                                ((PblActivity) store).onListFailed((String) primary);
                            if (((FragmentHomeBinding) holder) != null && ((FragmentHomeBinding) holder).statusText != null)
                                ((FragmentHomeBinding) holder).statusText.setText("I/O error #1");
                        }
                    } else {
                        if (((FragmentHomeBinding) holder) != null && ((FragmentHomeBinding) holder).statusText != null)
                            ((FragmentHomeBinding) holder).statusText.setText("I/O error #2");
                        if (((PblActivity) store) != null)
                            ((PblActivity) store).onListFailed((String) primary);
                    }
                }
            }

            try (Response response2 = client.newCall(request2).execute()) {
                int code2 = response2.code();
                // Non-2xx responses for the index are ignored silently. An empty index file
                // reports a failure, and a successful index triggers no callback.
                if (code2 >= 200 && code2 <= 299) {
                    File file2 = new File(filePath + "/" + primary + "_index.txt");
                    if (file2.exists())
                        file2.delete();

                    try (FileOutputStream fos2 = new FileOutputStream(filePath + "/" + primary + "_index.txt")) {
                        fos2.write(response2.body().bytes());
                    }

                    File f2 = new File(filePath + "/" + primary + "_index.txt");
                    if (f2.exists()) {
                        int file_size2 = (int) f2.length();
                        if (file_size2 < 1) {
                            if (((PblActivity) store) != null)
                                ((PblActivity) store).onListFailed((String) primary);

                            if (((FragmentHomeBinding) holder) != null && ((FragmentHomeBinding) holder).statusText != null)
                                ((FragmentHomeBinding) holder).statusText.setText("I/O error #1");
                        }
                    } else {
                        if (((FragmentHomeBinding) holder) != null && ((FragmentHomeBinding) holder).statusText != null)
                            ((FragmentHomeBinding) holder).statusText.setText("I/O error #2");
                        if (((PblActivity) store) != null)
                            ((PblActivity) store).onListFailed((String) primary);
                    }
                }
            }
        } catch (UnknownHostException unknownHostException) {
            // All four handlers behave alike and differ only in the debug message.
            Log.d("ListGuard", "not OK! UnknownHostException");
            this.refreshOnUiThread();
        } catch (ConnectException connectException) {
            Log.d("ListGuard", "not OK! ConnectException");
            this.refreshOnUiThread();
        } catch (IOException iOException) {
            Log.d("ListGuard", "not OK! IOException");
            this.refreshOnUiThread();
        } catch (Exception e) {
            Log.d("ListGuard", "not OK! Exception");
            this.refreshOnUiThread();
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks before the prefix test. Appending the separator
     * keeps a sibling such as "files2" from matching the prefix "files", and a name that resolves
     * to the directory itself is rejected as well.
     */
    private static void requireInsideDirectory(File baseDir, String name) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = new File(baseDir, name).getCanonicalPath();
        if (!targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Invalid list name");
        }
    }

    // Depth-first topological sort; throws on cycles
    public final void visit(Object node, ArrayList result, HashSet visiting) {
        // Nodes already in result are skipped, so shared dependencies appear once.
        if (result.contains(node)) {
            return;
        } else {
            // visiting holds the nodes on the current path, and meeting one again means a cycle.
            if (visiting.contains(node)) {
                throw new RuntimeException("This graph contains cyclic dependencies");
            } else {
                visiting.add(node);

                // context must be a SimpleArrayMap from a node to its list of dependencies. A node
                // without an entry is treated as a leaf.
                ArrayList edges = (ArrayList) ((SimpleArrayMap) this.context).getOrDefault(node, null);
                if (edges != null) {
                    int size = edges.size();
                    for (int i = 0; i < size; ++i) {
                        this.visit(edges.get(i), result, visiting);
                    }
                }

                visiting.remove(node);
                // A node is appended only after all its dependencies. For example, A→B and B→C
                // give [C, B, A].
                result.add(node);
            }
        }
    }

    /**
     * Lazily loads the Bundle cached in store from the preference key in primary, stored as a JSON
     * array of objects with n (name), t (type) and v (value as text). If nothing is loaded, the
     * default Bundle in context is used; if that is also null, later calls try the load again.
     */
    public final Bundle loadBundle() {
        if ((Bundle) store == null) {
            String serialized = ((AnalyticsPrefs) holder).getPreferences().getString((String) primary, (String) null);
            if (serialized != null) {
                try {
                    Bundle bundle = new Bundle();
                    JSONArray entries = new JSONArray(serialized);

                    for (int index = 0; index < entries.length(); ++index) {
                        try {
                            JSONObject entry = entries.getJSONObject(index);
                            String key = entry.getString("n");
                            String type = entry.getString("t");
                            byte typeIndex = -1;
                            // For a one-character string, hashCode equals the char value; the
                            // equals checks that follow confirm the exact type. A type other than
                            // s, d or l is logged and its value skipped.
                            int typeHash = type.hashCode();
                            if (typeHash != 100) {
                                if (typeHash != 108) {
                                    if (typeHash == 115 && type.equals("s")) {
                                        typeIndex = 0;
                                    }
                                } else if (type.equals("l")) {
                                    typeIndex = 2;
                                }
                            } else if (type.equals("d")) {
                                typeIndex = 1;
                            }

                            if (typeIndex != 0) {
                                if (typeIndex != 1) {
                                    if (typeIndex != 2) {
                                        AnalyticsLogger logger = ((AnalyticsService) ((AnalyticsPrefs) holder).service).logger;
                                        AnalyticsService.checkInitialized(logger);
                                        logger.errors.logWithValue(type, "Unrecognized persisted bundle type. Type");
                                    } else {
                                        bundle.putLong(key, Long.parseLong(entry.getString("v")));
                                    }
                                } else {
                                    bundle.putDouble(key, Double.parseDouble(entry.getString("v")));
                                }
                            } else {
                                bundle.putString(key, entry.getString("v"));
                            }
                        } catch (JSONException | NumberFormatException valueError) {
                            AnalyticsLogger logger = ((AnalyticsService) ((AnalyticsPrefs) holder).service).logger;
                            AnalyticsService.checkInitialized(logger);
                            logger.errors.logMessage("Error reading value from SharedPreferences. Value dropped");
                        }

                    }

                    // A parsed array with no usable entries still yields an empty Bundle, not the
                    // default.
                    store = bundle;
                } catch (JSONException loadError) {
                    AnalyticsLogger logger = ((AnalyticsService) ((AnalyticsPrefs) holder).service).logger;
                    AnalyticsService.checkInitialized(logger);
                    logger.errors.logMessage("Error loading bundle from SharedPreferences. Values will be lost");
                }

            }

            if ((Bundle) store == null) {
                store = (Bundle) context;
            }
        }

        return (Bundle) store;
    }

    /**
     * A null bundle is saved as empty, and an empty bundle removes the preference key instead of
     * storing "[]".
     */
    public final void saveBundle(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }

        SharedPreferences.Editor editor = ((AnalyticsPrefs) this.holder).getPreferences().edit();
        if (bundle.size() == 0) {
            editor.remove((String) this.primary);
        } else {
            String prefKey = (String) this.primary;
            JSONArray entries = new JSONArray();
            Iterator keys = bundle.keySet().iterator();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                Object value = bundle.get(key);
                if (value != null) {
                    try {
                        JSONObject entry = new JSONObject();
                        entry.put("n", key);
                        // Values are stored as toString text, which loadBundle parses back; for
                        // example, Double 1.5 is stored as "1.5".
                        entry.put("v", value.toString());
                        if (value instanceof String) {
                            entry.put("t", "s");
                        } else if (value instanceof Long) {
                            entry.put("t", "l");
                        } else if (value instanceof Double) {
                            entry.put("t", "d");
                        } else {
                            AnalyticsLogger logger = ((AnalyticsService) ((AnalyticsPrefs) holder).service).logger;
                            AnalyticsService.checkInitialized(logger);
                            logger.errors.logWithValue(value.getClass(), "Cannot serialize bundle value to SharedPreferences. Type");
                            continue;
                        }
                        entries.put(entry);
                    } catch (JSONException serializeError) {
                        AnalyticsLogger logger = ((AnalyticsService) ((AnalyticsPrefs) this.holder).service).logger;
                        AnalyticsService.checkInitialized(logger);
                        logger.errors.logWithValue(serializeError, "Cannot serialize bundle value to SharedPreferences");
                    }
                }
            }

            editor.putString(prefKey, entries.toString());
        }

        editor.apply();
        // The given bundle object itself becomes the cache, so loadBundle returns it without
        // parsing again.
        this.store = bundle;
    }

    /**
     * Evaluates each element of the block in this scope, in the order of the index iterator. It
     * stops early at an f_2 result and returns the last result, or n_2.a for an empty block.
     */
    public final com.google.android.gms.internal.measurement.n_2 evaluateBlock(com.google.android.gms.internal.measurement.d_2 block) {
        com.google.android.gms.internal.measurement.n_2 result = com.google.android.gms.internal.measurement.n_2.a;
        Iterator indices = block.p();

        while (indices.hasNext()) {
            int index = (Integer) indices.next();
            result = ((i3_2) this.context).E(this, block.n(index));
            if (result instanceof com.google.android.gms.internal.measurement.f_2) {
                break;
            }
        }

        return result;
    }

    /**
     * Resolves the name from this scope outward. Reaching the root without a match throws
     * IllegalArgumentException, e.g. "x is not defined".
     */
    public final com.google.android.gms.internal.measurement.n_2 lookup(String name) {
        if (((Map) store).containsKey(name)) {
            return (com.google.android.gms.internal.measurement.n_2) ((Map) store).get(name);
        } else if (primary != null) {
            return ((ListManager) primary).lookup(name);
        } else {
            throw new IllegalArgumentException(String.format("%s is not defined", name));
        }
    }

    /**
     * Expects the kind 13 layout, with the interpreter in primary and the root scope in store, not
     * the scope layout. Only o_2 and m_2 results are evaluated in the given scope, other results
     * are kept as converted, and the last one is returned (n_2.a when no statements are given).
     */
    public final com.google.android.gms.internal.measurement.n_2 executeStatements(ListManager scope, b3_2... statements) {
        com.google.android.gms.internal.measurement.n_2 result = com.google.android.gms.internal.measurement.n_2.a;

        for (b3_2 statement : statements) {
            result = ScriptValues.fromStatement(statement);
            Guards.requireNonNull((ListManager) this.store);
            if (result instanceof com.google.android.gms.internal.measurement.o_2 || result instanceof com.google.android.gms.internal.measurement.m_2) {
                result = ((i3_2) this.primary).E(scope, result);
            }
        }

        return result;
    }

    /**
     * Reads two bytes into the shared buffer and decodes them as UTF-8. A null stream or a short
     * read throws IOException.
     */
    public final String readMagic(BufferedInputStream bufferedInputStream) throws IOException {
        if (bufferedInputStream == null) {
            throw new IOException("BufferedInputStream is null");
        } else {
            byte[] buffer = (byte[]) holder;
            int readCount = bufferedInputStream.read(buffer, 0, 2);
            if (readCount == 2) {
                Charset charset = StandardCharsets.UTF_8;
                return new String((byte[]) holder, 0, 2, charset);

            } else {
                int size = ((byte[]) holder).length;
                String bundleRead = ((byte[]) holder).toString();
                bundleRead = (bundleRead == null) ? "null" : bundleRead;
                CrashLog.getInstance().log("Size:: " + size);
                CrashLog.getInstance().log("Read: " + bundleRead);

                CrashLog.getInstance().log("Unexpected end of file, phone: " + (String) primary);

                throw new IOException("Unexpected end of file");
            }
        }

    }

    public ListManager(Executor executor, int kind) {
        switch (kind) {
            // Kind 21 prepares enqueue: an already completed tail, a private lock object and a
            // thread-local. A marker task is submitted to the executor at construction.
            case 21:
                context = TaskResults.completed(null);
                store = new Object();
                holder = new ThreadLocal();
                this.primary = executor;
                executor.execute(new androidx.activity.QueueThreadMarker(this));
                break;
            // Every other kind gets two empty lists and the default component value, with the
            // executor in primary.
            default:
                context = new ArrayList();
                store = new ArrayList();
                holder = ComponentDefaults.DEFAULT;
                this.primary = executor;
        }
    }

}
