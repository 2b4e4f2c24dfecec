/*
 * Shows a version screen and appends the server's version to its text view: each resume requests
 * the server configuration, and the reply rewrites the label from its saved original text.
 */
package tv.aio.android.client.views.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.aio.android.client.R;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.model.events.BaseAioEvent;

public class VersionFragment extends Fragment {
	private static final String LOG_TAG = "AIO_FRAGMENT_VERSION";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_version, container, false);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		AioConfig.loadServerConfig(new BaseAioEvent() {
			@Override
			public void onEvent(Object... params) {
				String serverVersion = AioConfig.getServerConfig().getServerVersion();

				View root = getView();
				// The reply is asynchronous and may arrive after the fragment's view is gone, when
				// getView returns null.
				if (root == null) {
					return;
				}
				View versionTextView = root.findViewById(R.id.txt_version);
                if (versionTextView instanceof TextView) {
                    TextView textView = (TextView) versionTextView;
                    // The original label is kept as a tag under the view's own id, so each resume
                    // rebuilds from it: "Version" becomes "Version : (server)" plus the version,
                    // and never gains a second suffix.
                    CharSequence label = (CharSequence) textView.getTag(R.id.txt_version);
                    if (label == null) {
                        label = textView.getText();
                        textView.setTag(R.id.txt_version, label);
                    }
                    textView.setText(label + " : (server)" + serverVersion);
                }
			}
		});
	}
}
