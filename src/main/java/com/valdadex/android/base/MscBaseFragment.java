/*
 * Base fragment that inflates the same shell layout as the activity base, puts the layout from
 * getLayoutId() into its content container and offers the skeleton, progress and reload panels.
 * The root view is built on the first onCreateView and reused afterwards, and onViewReady runs
 * once, on the first onViewCreated that has an attached activity. Network requests tagged with the
 * fragment are cancelled in onDestroy.
 */
package com.valdadex.android.base;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.jallafen.tianxiameishi.android.R;
import com.lzy.okgo.OkGo;
import com.valdadex.android.view.shimmer.ShimmerConfig;
import com.valdadex.android.view.shimmer.ShimmerFrameLayout;

public abstract class MscBaseFragment extends Fragment {
    private View progressLayout;

    /**
     * True until onViewReady has run; while true, onCreateView rebuilds the root view.
     */
    protected boolean firstLoad;
    protected MscBaseFragment fragment;
    protected View rootView;

    private View reloadView;
    private View reloadButton;

    private View defParent;
    private ShimmerFrameLayout defShimmer;

    /**
     * Screen size in pixels, read from the hosting activity's default display when the root view
     * is built.
     */
    protected int screenHeight;
    public int screenWidth;

    private int statusBarHeight;

    public MscBaseFragment() {
        super();
        this.firstLoad = true;
    }

    private void initRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.activity_base, container, false);
        // The subclass layout is inflated and attached inside the shell's base_content container.
        inflater.inflate(this.getLayoutId(), this.rootView.findViewById(R.id.base_content));
        this.initViews();
    }

    private void initViews() {
        // Screen size comes from the hosting activity's window.
        WindowManager windowManager = this.getActivity().getWindowManager();
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        this.screenHeight = point.y;
        this.screenWidth = point.x;
        this.defParent = this.rootView.findViewById(R.id.base_def_parent);
        this.defShimmer = rootView.findViewById(R.id.base_def_shimmer);
        ShimmerConfig.Builder<ShimmerConfig.AlphaBuilder> builder = new ShimmerConfig.AlphaBuilder();
        builder.setBaseAlpha(1.0f);
        builder.setHighlightAlpha(0.5f);
        this.defShimmer.setShimmer(builder.build());

        this.progressLayout = this.rootView.findViewById(R.id.base_progressbar_lay);
        this.reloadView = this.rootView.findViewById(R.id.base_reload);
        this.reloadButton = this.rootView.findViewById(R.id.base_reload_button);
    }

    protected void hideDefView() {
        this.defShimmer.stopShimmer();
        this.defParent.setVisibility(View.GONE);
    }

    protected void showReload(View.OnClickListener listener) {
        this.hideProgress();
        this.reloadView.setVisibility(View.VISIBLE);
        // Unlike the activity version, the panel texts stay as laid out; a click hides the panel
        // before calling the listener.
        this.reloadButton.setOnClickListener(view -> {
            reloadView.setVisibility(View.GONE);
            listener.onClick(view);
        });
    }

    protected abstract void onViewReady(View view);

    protected void showDefView(MscBaseActivity.BaseDefView type) {
        this.showDefView(type, 0);
    }

    protected void showDefView(MscBaseActivity.BaseDefView type, int paddingTop) {
        this.defParent.setPadding(0, paddingTop, 0, 0);
        // Inflated once; later calls reuse the first skeleton whatever the type. Types without a
        // case here, including collectDetail, get the recipe-detail skeleton.
        if(this.defShimmer.getChildCount() == 0) {
            int layoutId = R.layout.lay_def_recipedetail;
            switch(type) {
                default: {
                    layoutId = R.layout.lay_def_recipedetail;
                    break;
                }
                case list_smallpic: {
                    layoutId = R.layout.lay_def_list_smallpic;
                    break;
                }
                case list_bigpic: {
                    layoutId = R.layout.lay_def_list_bigpic;
                    break;
                }
                case list_timeline: {
                    layoutId = R.layout.lay_def_timeline;
                    break;
                }
                case list_pai: {
                    layoutId = R.layout.lay_def_list_pai;
                    break;
                }
                case mofangDetail: {
                    layoutId = R.layout.lay_def_mofangdetail;
                }
            }

            LayoutInflater.from(this.getActivity()).inflate(layoutId, this.defShimmer);
        }

        this.defParent.setVisibility(View.VISIBLE);
        this.defShimmer.showShimmer(true);
    }

    public void hideProgress() {
        this.progressLayout.setVisibility(View.GONE);
    }

    public void showProgress() {
        this.progressLayout.setVisibility(View.VISIBLE);
    }

    protected abstract int getLayoutId();

    public int getStatusBarHeight() {
        // Cached after the first lookup of the platform status_bar_height dimen; a value of 0 is
        // looked up again next time.
        if(this.statusBarHeight <= 0) {
            Resources resources = this.getResources();
            this.statusBarHeight = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
        }

        return this.statusBarHeight;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Self reference for subclasses, set once the fragment is created.
        this.fragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused root is first detached from its old parent, since a view can belong to only one
        // parent.
        if(this.firstLoad || this.rootView == null) {
            this.initRootView(inflater, container, savedInstanceState);
        }
        else if(this.rootView.getParent() != null) {
            ((ViewGroup)this.rootView.getParent()).removeView(this.rootView);
        }

        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending OkGo requests tagged with this fragment.
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // firstLoad is cleared only when an activity is attached, so onViewReady runs once; if it
        // is skipped, the next onCreateView rebuilds the root.
        if(this.firstLoad && this.getActivity() != null) {
            this.firstLoad = false;
            this.onViewReady(view);
        }

        super.onViewCreated(view, savedInstanceState);
    }
}
