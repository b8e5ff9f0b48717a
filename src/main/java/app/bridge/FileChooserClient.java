/*
 * WebChromeClient for the shell activity's WebView. It forwards page console errors to the event
 * log in shortened form, and it answers file-chooser requests by launching an image picker. The
 * pending ValueCallback is stored on the activity. Only one request is kept at a time, and a
 * previous one is answered with null before it is replaced.
 */
package app.bridge;

import android.content.Intent;
import android.os.Build;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.ime.EventLogger;
import cn.mivirix.app.ShellActivity;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class FileChooserClient extends WebChromeClient {
    public final ShellActivity activity;

    public FileChooserClient(ShellActivity shellActivity) {
        this.activity = shellActivity;
    }

    @Override
    public final boolean onConsoleMessage(android.webkit.ConsoleMessage consoleMessage) {
        Intrinsics.checkNotNullParameter(consoleMessage, "message");
        // Only ERROR-level messages are logged. Returning false leaves the default console
        // handling in place.
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            String message = consoleMessage.message();
            String sourceId = consoleMessage.sourceId();
            Intrinsics.checkNotNullExpressionValue(sourceId, "sourceId(...)");
            EventLogger.logError("page", StringsKt.take(message + " @" + StringsKt.substringAfterLast(sourceId, '/', sourceId) + ":" + consoleMessage.lineNumber(), 200));
        }
        return false;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(valueCallback, "callback");
        Intrinsics.checkNotNullParameter(fileChooserParams, "params");
        ValueCallback valueCallback2 = this.activity.fileChooserCallback;
        if (valueCallback2 != null) {
            // An earlier request that was never answered is completed with null first, so its
            // WebView request is not left waiting.
            valueCallback2.onReceiveValue(null);
        }
        this.activity.fileChooserCallback = valueCallback;
        boolean z = false;
        // Mode 1 is FileChooserParams.MODE_OPEN_MULTIPLE, so multi-select is requested only in
        // that mode.
        boolean z2 = fileChooserParams.getMode() == 1;
        Intent pickImages;
        // The system photo-picker action is used from API 33; below that, the first slot of the
        // intent list is null.
        if (Build.VERSION.SDK_INT >= 33) {
            pickImages = new Intent("android.provider.action.PICK_IMAGES");
            if (z2) {
                // With multi-select, the photo picker is capped at 3 images.
                pickImages.putExtra("android.provider.extra.PICK_IMAGES_MAX", 3);
            }
        } else {
            pickImages = null;
        }
        ArrayList listOf = CollectionsKt.arrayListOf(new Intent[]{pickImages, new Intent("android.intent.action.GET_CONTENT").setType("image/*").addCategory("android.intent.category.OPENABLE").putExtra("android.intent.extra.ALLOW_MULTIPLE", z2)});
        // Try each picker in turn until one can be started.
        if (!listOf.isEmpty()) {
            Iterator it = listOf.iterator();
            while (it.hasNext()) {
                Object result;
                try {
                    // Request code 1 marks this chooser's result. Any throwable, for example when
                    // no activity can handle the intent, counts as a failure and the next intent
                    // is tried.
                    this.activity.startActivityForResult((Intent) it.next(), 1);
                    result = Unit.INSTANCE;
                } catch (Throwable e) {
                    result = new Result.Failure(e);
                }
                if (!(result instanceof Result.Failure)) {
                    z = true;
                    break;
                }
            }
        }
        // When no picker could start, the stored callback is dropped and false is returned,
        // signalling that the request was not handled.
        if (!z) {
            this.activity.fileChooserCallback = null;
        }
        return z;
    }
}
