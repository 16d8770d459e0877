/*
 * Shows one or more photos loaded by URL in a full-screen, swipeable dialog. The dialog grows out
 * of a source view on open and shrinks back onto it on close. The factory stores the URLs,
 * optional captions and the start index in the arguments, and keeps the source view in a plain
 * field. onCreateView builds the view tree in code, and onViewCreated runs the enter animation.
 * Only when that animation ends does the pager get its adapter. Tapping a page, or dragging it far
 * enough, calls animateFromPhoto, which plays the reverse animation and then dismisses the dialog.
 */
package com.valdadex.android.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jallafen.tianxiameishi.android.R
import com.valdadex.android.util.StatusBarUtil

class PhotoViewDialog : DialogFragment() {

    /**
     * Only the factory methods set this. animateFromPhoto and onViewCreated read it to find where
     * the animations start and end.
     */
    var sourceView: View? = null
    /**
     * Holds the start page from the arguments. The pager jumps to it once the adapter is attached.
     * It is not updated when the user swipes.
     */
    var position = 0
        private set
    /**
     * The lateinit views are created in onCreateView. They must not be touched before it has run.
     */
    lateinit var viewPager: ViewPager
    lateinit var rootView: ViewGroup
    lateinit var photoAdapter: PhotoViewDialog.PhotoPagerAdapter
    lateinit var textViewPosition: TextView
    lateinit var textViewMsg: TextView
    lateinit var animationView: ImageView

    /**
     * Each overload puts the values into arguments under the keys that onCreateView reads: "urls",
     * "position" and, optionally, "messages".
     */
    companion object Factory {

        /**
         * Wraps the single URL in a one-element list at position 0. With one URL, no position
         * counter is shown.
         */
        fun newInstance(url: String, localView: View): PhotoViewDialog {
            return PhotoViewDialog().apply {
                arguments = Bundle().apply {
                    putStringArrayList("urls", arrayListOf(url))
                    putInt("position", 0)
                }
                sourceView = localView
            }
        }

        fun newInstance(urls: ArrayList<String>, position: Int, localView: View): PhotoViewDialog {
            return PhotoViewDialog().apply {
                arguments = Bundle().apply {
                    putStringArrayList("urls", urls)
                    putInt("position", position)
                }
                sourceView = localView
            }
        }

        /**
         * Captions appear only if messages has the same size as urls. Each caption pairs with the
         * URL at the same index.
         */
        fun newInstance(urls: ArrayList<String>, messages: ArrayList<String>, position: Int, localView: View): PhotoViewDialog {
            return PhotoViewDialog().apply {
                arguments = Bundle().apply {
                    putStringArrayList("urls", urls)
                    putStringArrayList("messages", messages)
                    putInt("position", position)
                }
                sourceView = localView
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to be called before the dialog is created, so it goes in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullcreenDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A missing "urls" argument fails here with a NullPointerException. The factory methods
        // always set it.
        val urls = arguments!!.getStringArrayList("urls")!!
        val messages = arguments!!.getStringArrayList("messages")
        position = arguments!!.getInt("position")

        rootView = FrameLayout(activity!!).apply { layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }
        animationView = ImageView(activity).apply { setBackgroundColor(Color.TRANSPARENT) }
        viewPager = ViewPager(activity!!).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundColor(Color.TRANSPARENT)
        }
        photoAdapter = PhotoPagerAdapter(urls)
        // Add order is draw order. The animation image sits under the pager, and the text overlays
        // added below sit on top of both.
        rootView.addView(animationView)
        rootView.addView(viewPager)

        // textViewPosition is created only for more than one URL. The page listener checks the
        // same condition before touching it, which keeps the lateinit access guarded.
        if (urls.size > 1) {
            textViewPosition = TextView(activity).apply {
                setBackgroundColor(0x33000000)
                setTextColor(0xFFFFFFFF.toInt())
                textSize = 12f
                gravity = Gravity.CENTER
            }
            // The counter strip is 30dp tall at the bottom. The caption's 30dp bottom margin
            // places it just above the strip.
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(activity, 30f)).apply { gravity = Gravity.BOTTOM }
            textViewPosition.layoutParams = params
            textViewPosition.text = "${position + 1} / ${urls.size}"
            rootView.addView(textViewPosition)
        }

        // A size mismatch drops all captions rather than showing some of them. The condition
        // repeats in onPageSelected because textViewMsg stays uninitialised otherwise.
        if (messages != null && messages.size == urls.size) {
            textViewMsg = TextView(activity).apply {
                setBackgroundColor(0x33000000)
                setTextColor(0xFFFFFFFF.toInt())
                textSize = 18f
                includeFontPadding = false
                setLineSpacing(dpToPx(activity, 7f).toFloat(), 1f)
                setPadding(dpToPx(activity, 16f), dpToPx(activity, 10f), dpToPx(activity, 16f), 0)
            }
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.BOTTOM
                bottomMargin = dpToPx(activity, 30f)
            }
            textViewMsg.layoutParams = params
            textViewMsg.text = messages[position]
            rootView.addView(textViewMsg)
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            // p0 is the new page index. It is shown 1-based, so page 2 of 5 reads "3 / 5".
            override fun onPageSelected(p0: Int) {
                if (urls.size > 1) {
                    textViewPosition.text = "${p0 + 1} / ${urls.size}"
                }
                if (messages != null && messages.size == urls.size) {
                    textViewMsg.text = messages[p0]
                }
            }
        })

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // sourceView is not kept in the arguments, so it is null after the fragment is recreated;
        // then the pager is shown at once, with no enter animation.
        val source = sourceView ?: run {
            rootView.setBackgroundColor(Color.BLACK)
            viewPager.adapter = photoAdapter
            viewPager.currentItem = position
            return
        }
        // Start the enter animation from the on-screen bounds of the source view
        val sourceLocation = IntArray(2)
        source.getLocationOnScreen(sourceLocation)
        // The animation view starts with the source view's measured size, placed where the source
        // sits on screen.
        animationView.layoutParams = FrameLayout.LayoutParams(source.measuredWidth, source.measuredHeight).apply {
            leftMargin = sourceLocation[0]
            // getLocationOnScreen counts from the top of the screen, so the status-bar height is
            // subtracted. This places the margin in the dialog's own coordinates.
            topMargin = sourceLocation[1] - StatusBarUtil.getStatusBarHeight(activity!!)
        }
        // Posting defers the work until rootView has been laid out. Before that, its measured size
        // is zero, and the target size would be 0×0.
        rootView.post(object : Runnable {
            override fun run() {
                val first = animationView.layoutParams
                val last = FrameLayout.LayoutParams(rootView.measuredWidth, rootView.measuredHeight)
                // The animator uses LayoutParamsEvaluator to produce each params value between the
                // source bounds and the full root size.
                val layoutAnimator = ObjectAnimator.ofObject(LayoutParamsEvaluator(), first, last)
                layoutAnimator.start()
                layoutAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(p0: ValueAnimator) {
                        animationView.layoutParams = p0.animatedValue as FrameLayout.LayoutParams
                        // The background fades in with the animation fraction. At 0.5, alpha is
                        // 127, so it is half black.
                        rootView.setBackgroundColor(Color.argb((255 * p0.animatedFraction).toInt(), 0, 0, 0))
                        // The adapter is attached only at the end. No page loads or shows while
                        // the placeholder is still growing.
                        if (p0.animatedFraction == 1f) {
                            viewPager.adapter = photoAdapter
                            viewPager.currentItem = position
                        }
                    }
                })
            }
        })
    }

    // Animates the shown photo back onto the source view, then dismisses the dialog
    fun animateFromPhoto(photoContainer: PhotoPagerAdapter.PhotoContainer) {
        // The image currently shown is copied into the animation view. From here on, that view
        // stands in for the page.
        animationView.setImageDrawable(photoContainer.photoView.drawable)
        animationView.visibility = View.VISIBLE
        animationView.scaleType = ImageView.ScaleType.FIT_CENTER
        // The container's scale and translation come from a drag in onTouchEvent. A plain tap
        // leaves scale at 1 and translation at 0, so the start is the full root size.
        val showingWidth = rootView.measuredWidth * photoContainer.scaleX
        val showingHeight = rootView.measuredHeight * photoContainer.scaleY
        // This is the vertical centre of the root plus the drag offset. Half the scaled height is
        // then subtracted to get the top edge. Example: root 1920 tall at top 0, scale 0.8 and
        // translationY 200 give a centre of 1160 and a top margin of 1160 − 768 = 392.
        val showingTranslationY = rootView.top + (rootView.bottom - rootView.top) / 2 + photoContainer.translationY
        val showingLeft = (showingTranslationY - (rootView.measuredHeight * photoContainer.scaleY) / 2).toFloat()
        val showingTranslationX = rootView.left + (rootView.right - rootView.left) / 2 + photoContainer.translationX
        val showingTop = (showingTranslationX - (rootView.measuredWidth * photoContainer.scaleX) / 2).toFloat()
        // The vertically derived value becomes topMargin and the horizontally derived one becomes
        // leftMargin.
        val first = FrameLayout.LayoutParams(showingWidth.toInt(), showingHeight.toInt()).apply {
            topMargin = showingLeft.toInt()
            leftMargin = showingTop.toInt()
        }
        animationView.layoutParams = first
        viewPager.visibility = View.INVISIBLE
        val sourceLocation = IntArray(2)
        // After a recreation there is no source view to shrink back onto; the dialog just closes.
        val source = sourceView ?: run {
            dismissAllowingStateLoss()
            return
        }
        source.getLocationOnScreen(sourceLocation)
        val last = FrameLayout.LayoutParams(source.measuredWidth, source.measuredHeight).apply {
            leftMargin = sourceLocation[0]
            topMargin = sourceLocation[1] - StatusBarUtil.getStatusBarHeight(activity!!)
        }
        // The target is the source view's current bounds, read again here so it follows any change
        // since the dialog opened.
        val layoutAnimator = ObjectAnimator.ofObject(LayoutParamsEvaluator(), first, last)
        layoutAnimator.start()
        layoutAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                animationView.layoutParams = valueAnimator.animatedValue as FrameLayout.LayoutParams
                // The whole root fades out as the image shrinks. dismissAllowingStateLoss still
                // closes the dialog if its state has already been saved.
                rootView.alpha = 1 - valueAnimator.animatedFraction
                if (valueAnimator.animatedFraction == 1f) {
                    dismissAllowingStateLoss()
                }
            }
        })
    }

    /**
     * Converts dp to pixels, or returns 0 without a context.
     */
    fun dpToPx(context: Context?, dp: Float): Int {
        if (context == null) return 0
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel. With density 2.0, 30dp becomes
        // 60.5, which truncates to 60.
        return (dp * scale + 0.5f).toInt()
    }

    /**
     * Inner class, so pages can reach the dialog's animationView, rootView and animateFromPhoto.
     */
    inner class PhotoPagerAdapter(private val urls: ArrayList<String>) : PagerAdapter() {

        /**
         * Each page is a fresh PhotoContainer. It is both the view added to the pager and the key
         * object returned for it.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val photoContainer = PhotoContainer(container.context)
            photoContainer.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // URLs of length 0 or 1 are not loaded. Their spinner is simply hidden.
            if (urls[position] != null && urls[position].length > 1) {
                Glide.with(container.context)
                    .load(urls[position])
                    .listener(object : RequestListener<Drawable> {
                        // Once any image is ready, the animation view is hidden so the pager's own
                        // image takes over.
                        override fun onResourceReady(drawable: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            photoContainer.progressBar.visibility = View.GONE
                            if (animationView.visibility == View.VISIBLE) {
                                animationView.visibility = View.INVISIBLE
                            }
                            // Returning false in both callbacks lets Glide go on to set the result
                            // or error on photoView.
                            return false
                        }

                        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                            photoContainer.progressBar.visibility = View.GONE
                            return false
                        }
                    }).into(photoContainer.photoView)
            } else {
                photoContainer.progressBar.visibility = View.GONE
            }
            container.addView(photoContainer)
            return photoContainer
        }

        /**
         * A page matches its key object only by identity, since instantiateItem returns the view
         * itself.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            return urls.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        /**
         * Wraps one photo and its loading spinner. It also handles drag-to-dismiss by scaling and
         * moving itself.
         */
        inner class PhotoContainer(context: Context) : FrameLayout(context) {

            var photoView: ImageView
            var progressBar: ProgressBar
            /**
             * Drag scale is measured against the screen height captured when the page is created.
             */
            private var screenHeight = resources.displayMetrics.heightPixels
            /**
             * touchStart holds the last raw touch point. dragOffset holds the total movement since
             * ACTION_DOWN.
             */
            private var touchStartY = 0f
            private var dragOffsetY = 0f
            private var touchStartX = 0f
            private var dragOffsetX = 0f

            init {
                photoView = ImageView(context)
                photoView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                photoView.scaleType = ImageView.ScaleType.FIT_CENTER
                addView(photoView)

                progressBar = ProgressBar(context)
                progressBar.layoutParams = FrameLayout.LayoutParams(dpToPx(context, 40f), dpToPx(context, 40f)).apply { gravity = Gravity.CENTER }
                progressBar.indeterminateDrawable =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) context.resources.getDrawable(R.drawable.progressbar_small, null) else context.resources.getDrawable(R.drawable.progressbar_small)
                progressBar.isIndeterminate = true
                progressBar.isClickable = false
                addView(progressBar)

                // A tap closes the dialog through the same reverse animation as a long drag.
                photoView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        animateFromPhoto(PhotoContainer@ this@PhotoContainer)
                    }
                })
            }

            // A vertical move of more than 5px is taken over as a drag of the photo
            override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
                // Before Lollipop there is no custom handling, so drag-to-dismiss is off there.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    return super.onInterceptTouchEvent(ev)
                }
                // ACTION_DOWN must reach this method first. It resets the start point and offsets
                // that onTouchEvent builds on.
                when (ev.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchStartY = ev.rawY
                        touchStartX = ev.rawX
                        dragOffsetX = 0f
                        dragOffsetY = dragOffsetX
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Only vertical movement is tested. Horizontal swipes go on to the
                        // ViewPager, so paging still works.
                        if (Math.abs(ev.rawY - touchStartY) > 5f) {
                            if (animationView.visibility == View.VISIBLE) {
                                animationView.visibility = View.INVISIBLE
                            }
                            // Returning true takes the gesture from photoView, so a drag does not
                            // also count as a tap.
                            return true
                        }
                    }
                }
                return super.onInterceptTouchEvent(ev)
            }

            // Dragging shrinks the photo and fades the background; releasing at or below
            // 90% scale closes the dialog, otherwise the photo springs back
            override fun onTouchEvent(event: MotionEvent): Boolean {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    return super.onTouchEvent(event)
                }
                when (event.action) {
                    MotionEvent.ACTION_MOVE -> {
                        // The offsets are per-event deltas, because touchStart is moved to the
                        // current point at the end of each move. The deltas are summed into
                        // dragOffset.
                        val offsetY = event.rawY - touchStartY
                        val offsetX = event.rawX - touchStartX
                        dragOffsetY += offsetY
                        dragOffsetX += offsetX
                        // Dragging down shrinks the photo. With screenHeight 2000 and a 400px drag
                        // down, scale is 1600 / 2000 = 0.8.
                        var scale = (screenHeight - dragOffsetY) / screenHeight
                        // Dragging up gives a scale above 1, which is mirrored to shrink too. A
                        // 400px drag up gives 1.2, which becomes 0.8.
                        if (scale > 1) {
                            scale = 2 - scale
                        }
                        scaleX = scale
                        scaleY = scale
                        translationY = dragOffsetY
                        translationX = dragOffsetX
                        // The background alpha follows the scale. At 0.8 it is 204, letting the
                        // screen behind show through.
                        rootView.setBackgroundColor(Color.argb((255 * scale).toInt(), 0, 0, 0))
                        touchStartY = event.rawY
                        touchStartX = event.rawX
                    }
                    MotionEvent.ACTION_UP -> {
                        // The scale itself decides, not the distance. A 0.9 scale means a drag of
                        // about a tenth of the screen height, either up or down.
                        if (scaleX <= 0.9f) {
                            animateFromPhoto(this@PhotoContainer)
                        } else {
                            // Both animators follow a straight Path, animating two properties at
                            // once: scale back to 1,1 and translation back to 0,0.
                            val scaleToCurve = Path()
                            scaleToCurve.moveTo(scaleX, scaleY)
                            scaleToCurve.lineTo(1f, 1f)
                            val scaleAnimator = ObjectAnimator.ofFloat(this@PhotoContainer, "scaleX", "scaleY", scaleToCurve)
                            val traslationToCurve = Path()
                            traslationToCurve.moveTo(translationX, translationY)
                            traslationToCurve.lineTo(0f, 0f)
                            val translationAnimator = ObjectAnimator.ofFloat(this@PhotoContainer, "translationX", "translationY", traslationToCurve)
                            val animatorSet = AnimatorSet()
                            animatorSet.playTogether(scaleAnimator, translationAnimator)
                            animatorSet.start()
                            // The background is left at its dragged alpha until the spring-back
                            // ends. It then returns to fully opaque black.
                            animatorSet.addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    rootView.setBackgroundColor(Color.argb(255, 0, 0, 0))
                                }
                            })
                        }
                    }
                }
                return super.onTouchEvent(event)
            }
        }

    }

}
