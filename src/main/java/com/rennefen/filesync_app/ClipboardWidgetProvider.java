package com.rennefen.filesync_app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * A home-screen button for forwarding what has been copied.
 *
 * <p>The button only opens {@link ClipboardSendActivity}, which reads the clipboard once it is in front and hands the copied text, link
 * or photo to the ordinary share screen.
 */
public final class ClipboardWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager mgr, int[] ids) {
        // One pending intent shared by every placed copy of the widget.
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, ClipboardSendActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        for (int widgetId : ids) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_send_clipboard);
            views.setOnClickPendingIntent(R.id.widget_root, open);
            mgr.updateAppWidget(widgetId, views);
        }
    }
}
