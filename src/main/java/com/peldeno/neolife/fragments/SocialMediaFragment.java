/*
 * Shows one social network page in a WebView. newInstance packs a network code and a URL into the
 * fragment's arguments. onCreateView reads them back, sets the header from the code and loads the
 * URL with JavaScript enabled. A progress wheel is shown from the start of the load and hidden the
 * first time a page finishes, which isLoaded tracks.
 */
package com.peldeno.neolife.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.peldeno.neolife.R;
import com.peldeno.neolife.utils.DisplayUtils;
import com.peldeno.neolife.views.ProgressWheelView;

/**
 * Fragment that shows a web page of a social network by given url
 */
public class SocialMediaFragment extends Fragment {

    private static final String TAG = "SocialMediaFragment";

    /**
     * The argument keys are namespaced by the full class name to keep them apart from other keys
     * in the same bundle.
     */
    private static final String SOCIAL_NETWORK = "com.peldeno.neolife.fragments.SocialMediaFragment.SOCIAL_NETWORK";
    private static final String URL = "com.peldeno.neolife.fragments.SocialMediaFragment.URL";

    /**
     * Network codes accepted by newInstance. A value outside 0 to 3 leaves the title as the layout
     * sets it.
     */
    public static final int FACEBOOK = 0;
    public static final int TWITTER = 1;
    public static final int INSTAGRAM = 2;
    public static final int YOUTUBE = 3;

    private int mSocNetwork;
    private String mUrl;

    private WebView mWebView;
    private ProgressWheelView mProgress;
    private boolean isLoaded = false;

    /**
     * Arguments set through setArguments are kept by the framework when the fragment is recreated,
     * which is why onCreateView reads them from there rather than from fields.
     */
    public static SocialMediaFragment newInstance(int socNetwork, String url) {
        Bundle args = new Bundle();
        args.putInt(SOCIAL_NETWORK, socNetwork);
        args.putString(URL, url);

        SocialMediaFragment fragment = new SocialMediaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_media, null);

        DisplayUtils.setupWindow(getActivity(), view);

        // getArguments must be non-null, so the fragment has to be created through newInstance. A
        // bundle without the URL key yields a null URL.
        mSocNetwork = getArguments().getInt(SOCIAL_NETWORK);
        mUrl = getArguments().getString(URL);

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // Shows a header which is a social network's name
        if (mSocNetwork == FACEBOOK) {
            ((TextView) view.findViewById(R.id.title)).setText(getResources().getString(R.string.facebook));

        } else if (mSocNetwork == TWITTER) {
            ((TextView) view.findViewById(R.id.title)).setText(getResources().getString(R.string.twitter));

        } else if (mSocNetwork == INSTAGRAM) {
            ((TextView) view.findViewById(R.id.title)).setText(getResources().getString(R.string.instagram));

        } else if (mSocNetwork == YOUTUBE) {
            ((TextView) view.findViewById(R.id.title)).setText(getResources().getString(R.string.youtube));
        }

        // Shows web page by given link and shows progress while a page is loading
        mWebView = (WebView) view.findViewById(R.id.web);
        // Setting a WebViewClient keeps links and redirects loading inside this WebView rather
        // than in another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire more than once for one load, for example on redirects.
                // The flag makes only the first call hide the progress.
                if (!isLoaded) {
                    isLoaded = true;
                    mProgress.hide();
                }
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);

        mProgress = (ProgressWheelView) view.findViewById(R.id.progress);
        // The progress is shown before loadUrl, so it is visible from the start of the load. A view
        // made again (e.g. back from the back stack) loads again, so the flag starts over.
        isLoaded = false;
        mProgress.show();
        mWebView.loadUrl(mUrl);

        return view;
    }
}
