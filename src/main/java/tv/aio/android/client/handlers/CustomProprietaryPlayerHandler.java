package tv.aio.android.client.handlers;

import android.content.Context;
import android.os.Build;

import tv.aio.android.client.views.video.LanteNexPlayerAdapter;
import tv.aio.android.client.views.video.BasePlayerAdapter;
import tv.aio.android.client.views.video.VideoViewPlayerAdapter;

public class CustomProprietaryPlayerHandler extends ProprietaryPlayerHandler
{
    @Override
    public BasePlayerAdapter getAdapterForPlayerType(String playerType, Context context)
    {
        // The match is exact and case-sensitive, and a null playerType throws.
        if (playerType.equals("lantenex"))
        {
            // The LanteNex adapter is used only on API 16 (Jelly Bean) or later. Older devices
            // fall back to VideoView playback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                return new LanteNexPlayerAdapter(context);
            else
                return new VideoViewPlayerAdapter(context);
        }

        // Null for any other type, as in the base handler.
        return null;
    }
}
