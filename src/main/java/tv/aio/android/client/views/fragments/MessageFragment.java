/*
 * Shows one message in a fragment: the host calls getMessage with a played-video count and a guest
 * flag, MessageHelper is asked for the message, and the callback fills the title, subject, body,
 * link button and image of the inflated layout. When the host activity implements
 * MessageEventListener, it is told when a message has been shown and when a link points at a video
 * or channel inside the app. Other links open through an ACTION_VIEW intent. The cancel button and
 * a handled direct link both go back through the activity's onBackPressed.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import tv.aio.android.client.R;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.helpers.WebHelper;
import tv.aio.android.client.model.Message;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.MessageHelper;
import tv.aio.android.client.views.helpers.ImageLoaderHelper;

public class MessageFragment extends Fragment
        implements View.OnClickListener, View.OnKeyListener {

    private final static String LOG_TAG = "AIO_FRAGMENT_MESSAGE";

    /**
     * Null unless the host activity implements the interface, so every use checks for null first.
     */
    private MessageEventListener mMessageEventListener;
    private MessageHelper mMessageHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Built anew with each view, so getMessage depends on onCreateView having run; before that
        // this field is null.
        mMessageHelper = new MessageHelper();

        View view = inflater.inflate(R.layout.fragment_message, container, false);
        // The root view and the cancel button share onClick, which tells them apart by view id.
        view.setOnClickListener(this);

        Button cancelButton = (Button) view.findViewById(R.id.btn_msg_cancel);
        cancelButton.setOnClickListener(this);
        cancelButton.setOnKeyListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only keep the host activity as listener if it implements the callback interface
        if (activity instanceof MessageEventListener) {
            mMessageEventListener = (MessageEventListener) activity;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.relative_layout_message :
                Log.i(LOG_TAG, "onClick relative layout");
                break;

            case R.id.btn_msg_cancel :
                Log.i(LOG_TAG, "onClick cancel button");
                // Hands the back action to the host activity rather than removing the fragment
                // itself.
                getActivity().onBackPressed();
                break;

            default:
                Log.i(LOG_TAG, "onClick unknown view: " + v.toString());
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.i(LOG_TAG, "onHiddenChanged: " + hidden);
        super.onHiddenChanged(hidden);

        // getView is null before onCreateView or after the view is destroyed, so focus moves to
        // cancel only when the layout exists, giving key navigation a starting point each time the
        // fragment is shown again.
        if (!hidden && this.getView() != null) {
            this.getView().findViewById(R.id.btn_msg_cancel).requestFocus();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.i(LOG_TAG, "onKey");
        // Returning false leaves every key event unconsumed, so the button's normal key handling
        // still runs.
        return false;
    }

    public void getMessage(int playedVideos, boolean isGuest) {
        Log.i(LOG_TAG, "getMessage");

        // Does nothing unless the first argument is a Message and the view still exists, because
        // the view may be gone by the time the helper invokes the callback.
        BaseAioEvent callback = new BaseAioEvent() {
            @Override
            public void onEvent(Object... params) {
                if (params != null && params.length > 0 &&
                        params[0] instanceof Message && getView() != null) {

                    Message message = (Message) params[0];

                    TextView messageTitleTextView =
                            (TextView)getView().findViewById(R.id.message_title);
                    messageTitleTextView.setText(message.getTitle());

                    TextView messageSubjectTextView =
                            (TextView) getView().findViewById(R.id.message_subject);
                    messageSubjectTextView.setText(message.getSubject());

                    TextView messageBodyTextView =
                            (TextView) getView().findViewById(R.id.message_body);
                    messageBodyTextView.setText(message.getBody());

                    Button messageLinkButton =
                            (Button) getView().findViewById(R.id.message_link);
                    messageLinkButton.setText(message.getLinkText());
                    // Each message gets a fresh listener bound to its own link URL, replacing any
                    // listener from an earlier message.
                    messageLinkButton.setOnClickListener(
                            new MessageLinkCLickListener(message.getLinkUrl()));

                    ImageView messageImageView =
                            (ImageView) getView().findViewById(R.id.message_image);
                    WebHelper webHelper = new WebHelper();
                    // The stored image path is turned into a loadable URL first, then shown with
                    // the loader's video-thumbnail display options.
                    String messageImageUrl = webHelper.formatUrl(message.getImagePath());
                    ImageLoaderHelper imageLoaderHelper = ImageLoaderHelper.getInstance();
                    ImageLoader imageLoader = imageLoaderHelper.getImageLoaderInstance(
                            getActivity());
                    imageLoader.displayImage(messageImageUrl,
                            messageImageView, imageLoaderHelper.configVideoThumbnails());

                    // Fired only after every field and the image request are set, so the host is
                    // notified once the content is in place.
                    if (mMessageEventListener != null) {
                        mMessageEventListener.onMessageAvailable();
                    }
                }
            }
        };

        mMessageHelper.getMessage(playedVideos, isGuest, callback);
    }

    private class MessageLinkCLickListener implements View.OnClickListener {

        String mLinkUrl;

        public MessageLinkCLickListener(String linkUrl) {
            mLinkUrl = linkUrl;
        }

        @Override
        public void onClick(View v) {

            // Links under the configured direct-link base stay in the app. For example, base plus
            // "?videoType=x&v=abc" goes to the video callback, and base plus "?c=def" goes to the
            // channel callback. A direct link with neither, or with only videoType, does nothing,
            // and so does any direct link when no listener is attached.
            if (mLinkUrl.startsWith(AioConfig.getBaseDirectLinkUrl().toString())) {

                if (mMessageEventListener != null) {
                    Uri linkUri = Uri.parse(mLinkUrl);

                    String videoType = linkUri.getQueryParameter("videoType");
                    String videoGuid = linkUri.getQueryParameter("v");
                    String channelGuid = linkUri.getQueryParameter("c");

                    // When a link carries videoType, v and c together, the video branch wins and
                    // the channel is ignored.
                    if (videoType != null && videoGuid != null) {
                        mMessageEventListener.onMessageDirectLinkVideoClick(videoType, videoGuid);
                        getActivity().onBackPressed();
                    } else if (channelGuid != null) {
                        mMessageEventListener.onMessageDirectLinkChannelClick(channelGuid);
                        getActivity().onBackPressed();
                    }
                }
            } else {
                // Every link outside the direct-link base is handed to whichever app handles
                // ACTION_VIEW for that URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mLinkUrl));
                startActivity(intent);
            }
        }
    }

    // interface for event handling
    public interface MessageEventListener {
        /**
         * Called after a Message has filled the view; the two click methods receive the raw
         * query-parameter strings from the link.
         */
        void onMessageAvailable();

        void onMessageDirectLinkVideoClick(String videoType, String videoGuid);

        void onMessageDirectLinkChannelClick(String channelGuid);
    }
}
