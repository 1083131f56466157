/*
 * Shows a draggable floating button in the host activity's window. On release it snaps the button
 * to the nearer side edge, and when idle it slides the button half out of view; a tap opens a side
 * menu. Position and side are read from and saved to preferences through SpUtils. Touch handling,
 * a one-shot Timer and a main-looper Handler share the touch and animation flags: the timer posts
 * message 1 to tuck the button, message 2 drives the snap frame by frame and restarts the timer
 * when done, and message 3 switches to new-item artwork. showView adds the window and starts the
 * timer, touch-down cancels it, and each finished snap or menu dismissal starts it again.
 */
package com.zalbezo.gp.floats.ui

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.adjust.AdjustMonitor
import com.zalbezo.gp.af.LaunchMonitor
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.im.EyouIM
import com.zalbezo.gp.notch.utils.ScreenUtil
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.ScreenUtils
import com.zalbezo.gp.utils.SingletonHolder
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs

/**
 * The layout adds itself to the activity's WindowManager rather than to a view hierarchy; the
 * companion builds instances from an Activity.
 */
class FloatLayout(val activity: Activity) : FrameLayout(activity) {

    lateinit var windowManager: WindowManager
    lateinit var windowManagerParams: WindowManager.LayoutParams
    lateinit var popupView: View
    lateinit var addView: View
    /**
     * Read once in initData and not refreshed here; it serves both as the left/right split on
     * release and as the scale for snap frame counts.
     */
    var screenWidth: Int = 0
    /**
     * Frames for a snap across half the screen, since count = step * 2 * |distance| / screenWidth;
     * a full-width travel takes 2 * step frames.
     */
    var step: Int = 0
    /**
     * Last frame index of the current snap, recomputed on every message 2.
     */
    var count: Int = 0
    /**
     * Current snap frame; reaching count + 1 marks the snap as finished.
     */
    var frameIndex: Int = 0
    /**
     * Window x where the snap starts; every touch event zeroes it.
     */
    var xStart: Float = 0f
    /**
     * Signed snap travel, xStart minus target x: positive for a left snap, negative for a right
     * one. Each frame subtracts a fraction of it from xStart.
     */
    var distance: Float = 0f

    lateinit var mFloatLL: LinearLayout
    lateinit var mFloatHideLL: LinearLayout
    lateinit var mFloatFBLL: LinearLayout
    lateinit var mFloatCustomerLL: LinearLayout
    lateinit var mCustomerPointIv: ImageView
    lateinit var mAccountPointIv: ImageView
    lateinit var mFloatInfo: LinearLayout
    lateinit var mFloatAccountLL: LinearLayout
    var popupWindow: PopupWindow? = null

    /**
     * Created by startTimerCount, so cancelTimerCount needs startTimerCount to have run first.
     */
    lateinit var timer: Timer
    var timerTask: TimerTask? = null
    /**
     * Read from the Timer thread: a pending tuck is skipped while a finger is down or after
     * cancelTimerCount.
     */
    var isTouch = false
    var isCancel = false

    /**
     * True only for an ACTION_UP that ended a drag; it selects the animated snap branch in
     * updateViewPosition.
     */
    var isUp = false
    var mTouchX = 0f
    var mTouchY = 0f
    /**
     * Raw screen coordinates of the latest event; after a drag, release reuses mFloatX as the snap
     * target x.
     */
    var mFloatX = 0f
    var mFloatY = 0f

    /**
     * Stored by showView. mType is "1" when ids were supplied and "0" otherwise, and "0" hides the
     * account entry in the menu.
     */
    var mServerId = "0"
    var mRoleId = "0"
    var mSdkUid = "0"
    var mType = "0"

    /**
     * Half-out slides for each side and their reverses. They animate mainBtn only and leave the
     * window position unchanged.
     */
    lateinit var animLeft: Animation
    lateinit var animReLeft: Animation

    lateinit var animRight: Animation
    lateinit var animReRight: Animation

    var isMove: Boolean = false
    var isRight: Boolean = false
    /**
     * True once the tuck animation has run; setLeftRightResource then picks edge artwork.
     */
    var isHide: Boolean = false
    /**
     * Set when a tuck plays, so the next touch event plays the matching reverse slide once.
     */
    var isReAnim: Boolean = false
    /**
     * Set by setLeftRightResource; while true, drags and taps switch the button to edge artwork.
     */
    var isNew: Boolean = false

    lateinit var mainBtn: LinearLayout
    /**
     * Preference key whose value "0" means the first-run placement in initData has not happened
     * yet.
     */
    val IS_FIRST_INIT = "IS_FIRST_INIT"
    /**
     * Refers to this layout itself; the snap and popup calls use it as the window view.
     */
    lateinit var image: View

    // 贴边动画进行中时禁止点击弹出菜单
    var canClick = true

    init {
        initData()
    }

    fun initData() {
        this.image = this
        this.windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        this.windowManagerParams = WindowManager.LayoutParams()
        addView = LayoutInflater.from(activity).inflate(R.layout.float_window, this)
        mainBtn = addView.findViewById(R.id.float_eyou_ll)
        this.isMove = false
        // Chooses step 20 when ScreenUtils.isScreenChange reports true and 12 otherwise.
        if (ScreenUtils.isScreenChange(activity)) {
            this.step = 20
        } else {
            this.step = 12
        }
        this.screenWidth = ScreenUtils.getScreenWidth(activity)

        // Not focusable and not touch-modal, so key input stays with the activity and touches
        // outside the button pass to the windows behind.
        windowManagerParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW
        windowManagerParams.format = PixelFormat.RGBA_8888
        windowManagerParams.flags = windowManagerParams.flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        windowManagerParams.flags = windowManagerParams.flags or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        windowManagerParams.flags = windowManagerParams.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        windowManagerParams.gravity = Gravity.LEFT or Gravity.TOP
        // On first run the stored y is pushed down by half the width in portrait or half the
        // height in landscape. For example, stored y 0 on a 1080-high landscape screen gives y =
        // 540. Stored x is reset to 0 and the flag is written, so this runs once.
        if (SpUtils.getSpValue(activity, IS_FIRST_INIT, "0") == "0") {
            val screenSize: IntArray = ScreenUtil.getScreenSize(activity)
            val screenWidth = screenSize[0]
            val screenHeight = screenSize[1]
            LogUtil.d("screenWidth:$screenWidth")
            LogUtil.d("screenHeight:$screenHeight")
            if (ScreenUtil.isPortrait(activity)) {
                windowManagerParams.x = SpUtils.getFloatX(activity).toInt()
                windowManagerParams.y = SpUtils.getFloatY(activity).toInt() + screenWidth / 2
                SpUtils.setFloatX(activity, 0f)
                SpUtils.setFloatY(activity, windowManagerParams.y.toFloat())
            } else {
                windowManagerParams.x = SpUtils.getFloatX(activity).toInt()
                windowManagerParams.y = SpUtils.getFloatY(activity).toInt() + screenHeight / 2
                SpUtils.setFloatX(activity, 0f)
                SpUtils.setFloatY(activity, windowManagerParams.y.toFloat())
            }
            SpUtils.putSpValue(activity, IS_FIRST_INIT, "1")
        } else {
            // Later runs reuse the stored coordinates unchanged and write them back.
            windowManagerParams.x = SpUtils.getFloatX(activity).toInt()
            windowManagerParams.y = SpUtils.getFloatY(activity).toInt()
            SpUtils.setFloatX(activity, windowManagerParams.x.toFloat())
            SpUtils.setFloatY(activity, windowManagerParams.y.toFloat())
        }
        windowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        animLeft = AnimationUtils.loadAnimation(activity, R.anim.float_half_left)
        animReLeft = AnimationUtils.loadAnimation(activity, R.anim.float_re_half_left)
        animRight = AnimationUtils.loadAnimation(activity, R.anim.float_half_right)
        animReRight = AnimationUtils.loadAnimation(activity, R.anim.float_re_half_right)

        // The side comes from SpUtils.isDisplayRight, which onTouchEvent updates after each drag.
        isRight = SpUtils.isDisplayRight(activity)
    }

    fun showView(serverId: String, roleId: String, sdkUid: String) {
        this.mServerId = serverId
        this.mRoleId = roleId
        this.mSdkUid = sdkUid
        this.mType = "1"
        try {
            // If addView throws, for example because the layout is already attached, the error is
            // printed and startTimerCount is not reached.
            windowManager.addView(this, this.windowManagerParams)
            startTimerCount()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Acts like the other overload with every id "0" and mType "0", which makes the menu show
     * customer service instead of the account entry.
     */
    fun showView() {
        this.mServerId = "0"
        this.mRoleId = "0"
        this.mSdkUid = "0"
        this.mType = "0"
        try {
            windowManager.addView(this, this.windowManagerParams)
            startTimerCount()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Marks new content through setLeftRightResource, then re-lays out the window; the window
     * manager's errors are printed, not thrown.
     */
    fun smsUpUIView() {
        setLeftRightResource()
        try {
            windowManager.updateViewLayout(image, this.windowManagerParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * One-shot: the task runs once 20 ms later and, unless a touch is in progress or the timer was
     * cancelled, posts message 1 to tuck the button. Each call makes a fresh Timer because a
     * cancelled java.util.Timer cannot schedule again.
     */
    fun startTimerCount() {
        this.isCancel = false
        this.timer = Timer()
        this.timerTask = object : TimerTask() {
            override fun run() {
                if (!isTouch && !isCancel) {
                    mHandler.sendEmptyMessage(1)
                }
            }
        }
        timer.schedule(this.timerTask, 20)
    }

    fun cancelTimerCount() {
        // isCancel is set first so a task already running on the timer thread skips its post.
        this.isCancel = true
        this.timer.cancel()
        if (timerTask != null) {
            this.timerTask!!.cancel()
            this.timerTask = null
        }
    }

    fun removeView() {
        try {
            this.windowManager.removeView(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every event marks touching, clears isUp and xStart and records raw coordinates before the
     * action switch, so a tucked button slides back out on the first event of any gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        isTouch = true
        isUp = false
        xStart = 0f
        mFloatX = event.rawX
        mFloatY = event.rawY
        if (isReAnim) {
            isReAnim = false
            isHide = false
            mainBtn.startAnimation(if (isRight) animReRight else animReLeft)
        }
        when (event.action) {
            // The offset inside the view is kept so the grab point stays under the finger while
            // dragging.
            MotionEvent.ACTION_DOWN -> {
                isMove = false
                mTouchX = event.x
                mTouchY = event.y
                cancelTimerCount()
            }
            MotionEvent.ACTION_MOVE -> {
                // Measured in view coordinates. Because the window follows the finger, these stay
                // near zero unless the finger slips from the grab point, and a drag starts once
                // either exceeds 5 px.
                val dx = event.x - mTouchX
                val dy = event.y - mTouchY
                val absDx = abs(dx.toInt())
                val absDy = abs(dy.toInt())
                if (absDx > 5 || absDy > 5) {
                    isMove = true
                    if (isNew) {
                        setShowNewPoint()
                    }
                    updateViewPosition()
                }
            }
            MotionEvent.ACTION_UP -> {
                isTouch = false
                // The side is decided by raw x against half the cached width. At 1080 wide, a
                // release at x 500 snaps left and one at x 600 snaps right.
                val halfWidth: Float = (screenWidth / 2).toFloat()
                if (isMove) {
                    isUp = true
                    isMove = false
                    if (mFloatX <= halfWidth) {
                        // A left snap starts from the window's current left x and ends at 0.
                        xStart = mFloatX - mTouchX
                        mFloatX = 0f
                        isRight = false
                    } else {
                        // A right snap starts at the raw finger x and targets grab offset plus
                        // screen width plus view width, beyond the right edge.
                        xStart = mFloatX
                        mFloatX = mTouchX + screenWidth + image.width
                        isRight = true
                    }
                    // Target x, top y and side are saved here; initData reads them back on the
                    // next construction.
                    SpUtils.setFloatX(activity, mFloatX)
                    SpUtils.setFloatY(activity, mFloatY - mTouchY)
                    SpUtils.setDisplayRight(activity, isRight)
                    updateViewPosition()
                } else {
                    // A release without a drag counts as a tap; canClick stays false while a snap
                    // is running.
                    if (isNew) {
                        setShowNewPoint()
                    }
                    if (canClick) {
                        showPopupWindow()
                    }
                }
                mTouchX = 0f
                mTouchY = 0f
            }
        }
        // Every event is consumed, so the whole gesture stays with this window.
        return true
    }

    /**
     * Bound to the main looper so requests from the timer thread can touch views.
     */
    val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    // Message 1, posted from the timer, slides the button half out on its current
                    // side and arms the reverse slide.
                    isHide = true
                    if (isRight) {
                        isReAnim = true
                        mainBtn.startAnimation(animRight)
                    } else {
                        isReAnim = true
                        mainBtn.startAnimation(animLeft)
                    }
                }

                2 -> {
                    // frameIndex passes count only after the last frame is drawn, so clicks open the
                    // menu again only once the snap has finished.
                    if (frameIndex == count + 1) {
                        canClick = true
                    }
                    // Example: with step 12, width 1080 and a left snap from x 300, distance 300
                    // gives count 6. Frames 0..6 place x at 300, 250, … 0, one every 16 ms. Frame
                    // 7 re-enables clicks and then restarts the tuck timer.
                    count = (step * 2 * abs(distance) / screenWidth.toFloat()).toInt()
                    if (frameIndex <= count) {
                        // frameIndex * distance / count is computed in floating point, so each
                        // frame is an exact fraction of the travel before truncation to Int.
                        windowManagerParams.x = (xStart - frameIndex * distance / count).toInt()
                        try {
                            windowManager.updateViewLayout(image, windowManagerParams)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        frameIndex++
                        postDelayed({ sendEmptyMessage(2) }, 16)
                    } else {
                        startTimerCount()
                    }
                }

                3 -> {
                    setLeftRightResource()
                }
            }
        }
    }

    /**
     * Saves isNews so the menu shows its dots and sets isNew. It picks edge artwork for a tucked
     * button and the default icon otherwise.
     */
    fun setLeftRightResource() {
        SpUtils.putSpValue(context, "isNews", true)
        this.isNew = true
        if (isHide) {
            if (isRight) {
                mainBtn.setBackgroundResource(R.drawable.ic_float_right_point)
            } else {
                mainBtn.setBackgroundResource(R.drawable.ic_float_left_point)
            }
        } else {
            mainBtn.setBackgroundResource(R.drawable.ic_eyou_float)
        }
    }

    /**
     * Chooses edge artwork for the current side.
     */
    fun setShowNewPoint() {
        if (isRight) {
            mainBtn.setBackgroundResource(R.drawable.ic_float_right_point)
        } else {
            mainBtn.setBackgroundResource(R.drawable.ic_float_left_point)
        }
    }

    /**
     * After a drag release, it fixes y and starts the message 2 snap from frame 0, blocking clicks
     * until the snap ends. Otherwise it moves the window directly with the finger.
     */
    fun updateViewPosition() {
        if (isUp) {
            canClick = false
            distance = xStart - mFloatX
            frameIndex = 0
            windowManagerParams.y = (mFloatY - mTouchY).toInt()
            // x is left to the snap frames; y set here takes effect with the first frame's
            // updateViewLayout.
            mHandler.postDelayed({ mHandler.sendEmptyMessage(2) }, 16)
        } else {
            windowManagerParams.x = (mFloatX - mTouchX).toInt()
            windowManagerParams.y = (mFloatY - mTouchY).toInt()
            try {
                windowManager.updateViewLayout(this, this.windowManagerParams)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    fun showPopupWindow() {
        val mFirstInstall = "isFirstInstalled"
        // The first tap on an install reports function_button to both trackers once, guarded by
        // the isFirstInstalled preference.
        val stringValue = SpUtils.getSpValue(activity, mFirstInstall, "0")
        LogUtil.d("showPopupWindow:isFirstInstalled:$stringValue")
        if (stringValue == "0") {
            LogUtil.d("showPopupWindow:First FloatBall Click")
            SpUtils.putSpValue(activity, mFirstInstall, "1")
            LaunchMonitor.getInstance(activity).track("function_button")
            AdjustMonitor.getInstance(activity).track(activity.getString(R.string.adjust_function_button))
        } else {
            LogUtil.d("showPopupWindow:NotFirstInstalled")
        }
        mainBtn.setBackgroundResource(R.drawable.ic_eyou_float)
        // The side is read again from the "is_right" preference, defaulting to false, instead of
        // using the in-memory isRight.
        isRight = SpUtils.getSpValue(activity, "is_right", false)
        val language = Locale.getDefault().language
        LogUtil.d("CurrentLanguage:$language")
        // Arabic and Uyghur are written right to left, so for them the left and right popup
        // layouts are swapped.
        if (language == "ar") {
            popupView = if (isRight) {
                View.inflate(context, R.layout.float_popup_window_left, null)
            } else {
                View.inflate(context, R.layout.float_popup_window_right, null)
            }
        } else if (language == "ug") {
            popupView = if (isRight) {
                View.inflate(context, R.layout.float_popup_window_left, null)
            } else {
                View.inflate(context, R.layout.float_popup_window_right, null)
            }
        } else {
            popupView = if (isRight) {
                View.inflate(context, R.layout.float_popup_window_right, null)
            } else {
                View.inflate(context, R.layout.float_popup_window_left, null)
            }
        }
        initPopupWindowView()
        initPopupWindowListener()
        popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        popupWindow!!.isTouchable = true
        // With clipping off, the popup may extend past screen bounds. It is shown against the
        // button's side with the matching slide style.
        popupWindow!!.isClippingEnabled = false
        if (isRight) {
            popupWindow!!.animationStyle = R.style.popupWindowRightAnimation
            popupWindow!!.showAtLocation(image, Gravity.RIGHT, 0, 0)
        } else {
            popupWindow!!.animationStyle = R.style.popupWindowLeftAnimation
            popupWindow!!.showAtLocation(image, Gravity.LEFT, 0, 0)
        }
    }

    fun initPopupWindowView() {
        mFloatLL = popupView.findViewById(R.id.ll_float_main)
        mFloatHideLL = popupView.findViewById(R.id.ll_float_hide)
        mFloatFBLL = popupView.findViewById(R.id.ll_float_fb)
        mFloatCustomerLL = popupView.findViewById(R.id.ll_float_customer)
        mFloatAccountLL = popupView.findViewById(R.id.ll_float_account)
        mCustomerPointIv = popupView.findViewById(R.id.iv_customer_point)
        mAccountPointIv = popupView.findViewById(R.id.iv_account_point)
        mFloatInfo = popupView.findViewById(R.id.ll_float_info)
        // mType "0" hides the account entry and shows customer service, with its dot shown when
        // isNews is set. The account dot follows isNews in both modes.
        if (mType == "0") {
            mFloatAccountLL.gone()
            mFloatCustomerLL.visible()
            if (SpUtils.getSpValue(activity, "isNews", false)) {
                mCustomerPointIv.visible()
            } else {
                mCustomerPointIv.gone()
            }
        }
        if (SpUtils.getSpValue(activity, "isNews", false)) {
            mAccountPointIv.visible()
        } else {
            mAccountPointIv.gone()
        }
    }

    fun initPopupWindowListener() {
        // Each entry drops repeat clicks within 800 ms; the listener classes receive this layout.
        mFloatLL.setOnClickListener(FloatMainClickListener(mFloatLL, 800, this))
        mFloatHideLL.setOnClickListener(FloatHideClickListener(mFloatHideLL, 800, this))
        mFloatFBLL.setOnClickListener(FloatFBClickListener(mFloatFBLL, 800, this))
        mFloatAccountLL.setOnClickListener(FloatAccountClickListener(mFloatAccountLL, 800, this))
        mFloatCustomerLL.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            // Clicks within 800 ms of the last are dropped unless the view is Checkable. Then the
            // menu closes and the customer token is requested with server and role "0" and the
            // stored sdk uid.
            if (currentTime - mFloatCustomerLL.getLastClickTime() > 800 || mFloatCustomerLL is Checkable) {
                mFloatCustomerLL.setLastClickTime(currentTime)
                dismissPopupWindow()
                EyouIM.getInstance(activity).getCustomerToken("0", "0", mSdkUid)
            }
        }
        mFloatInfo.setOnClickListener(FloatInfoClickListener(mFloatInfo, 800, this))
    }

     /**
      * Closes the menu if it is open and restarts the tuck timer, so the button hides again.
      */
     fun dismissPopupWindow() {
        if (popupWindow != null) {
            popupWindow!!.dismiss()
            popupWindow = null
        }
        startTimerCount()
    }

    /**
     * The companion's factory builds a FloatLayout from the Activity it is given.
     */
    companion object :
        SingletonHolder<FloatLayout, Activity>({
            FloatLayout(it)
        })
}
