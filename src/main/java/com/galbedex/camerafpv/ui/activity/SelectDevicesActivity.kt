/*
 * Lets the user choose a device by swiping a ViewPager2 through six DevicesFragment pages, one
 * each for C10, C11, C12, C13, C20 and EPTZ. At start it reads the saved "SelectDevice" code from
 * preferences and opens on the page whose fragment has that device, or on page 0 when no page
 * matches. Left and right arrow images are shown or hidden by whether the current page is the
 * first, the last or in between. They are refreshed once after setup and again on every
 * scroll-state change. The page callback is registered in initView and unregistered in onDestroy.
 */
package com.galbedex.camerafpv.ui.activity

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.ui.fragment.DevicesFragment
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.SPUtil

class SelectDevicesActivity : AppCompatActivity() {

    /**
     * The order of adds in initView sets each page's index, and the adapter holds this same list.
     */
    private val mFragments: MutableList<Fragment> = ArrayList()
    private var viewpager: ViewPager2? = null
    private var ivLeft: ImageView? = null
    private var ivRight: ImageView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        window.addFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN
                    or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_devices)
        initView()
    }


    private fun initView() {
        ivRight = findViewById(R.id.ivRight)
        ivLeft = findViewById(R.id.ivLeft)
        viewpager = findViewById(R.id.viewpager)
        mFragments.add(DevicesFragment.newInstance(SelectDeviceEnum.C10))
        mFragments.add(DevicesFragment.newInstance(SelectDeviceEnum.C11))
        mFragments.add(DevicesFragment.newInstance(SelectDeviceEnum.C12))
        mFragments.add(DevicesFragment.newInstance(SelectDeviceEnum.C13))
        mFragments.add(DevicesFragment.newInstance(SelectDeviceEnum.C20))
        mFragments.add(DevicesFragment.newInstance(SelectDeviceEnum.EPTZ))
        // Setting the limit to the page count (6) keeps every fragment alive while swiping.
        viewpager?.offscreenPageLimit = mFragments.size
        val adapter = ViewPagerFragmentStateAdapter(this, mFragments)
        viewpager?.adapter = adapter
        viewpager?.registerOnPageChangeCallback(mOnPageChangeCallback)
        // With nothing saved, NONE's code is used, and no page has NONE, so the loop leaves
        // targetIndex at 0.
        val selectDeviceEnum: SelectDeviceEnum? = SelectDeviceEnum.valueOf(
            SPUtil.getInt(
                LibKit.getContext(),
                "SelectDevice",
                SelectDeviceEnum.NONE.code
            )
        )
        // index counts from 1, so targetIndex is index - 1; a saved C12 matches the third fragment
        // and gives 2. If several pages match, the last one wins.
        var index = 0
        var targetIndex = 0
        for (o in mFragments) {
            index++
            val fragment = o as? DevicesFragment
            if (fragment?.selectDeviceEnum == selectDeviceEnum) {
                targetIndex = index - 1
            }
        }
        // Passing false jumps straight to the page with no scroll animation.
        viewpager?.setCurrentItem(targetIndex, false)
        // Sets the arrows for the first page shown, since no scroll-state change has happened yet.
        refreshViewPagerArrow(viewpager!!.currentItem)
    }

    private val mOnPageChangeCallback: OnPageChangeCallback = object : OnPageChangeCallback() {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            // Runs when dragging, settling or idle begins, not on every pixel scrolled, so the
            // arrows update when a swipe starts and ends.
            refreshViewPagerArrow(viewpager!!.currentItem)
        }
    }

    /**
     * With six pages, page 0 hides the left arrow, page 5 hides the right arrow, and pages 1 to 4
     * show both. INVISIBLE keeps each arrow's layout space, so the pager does not shift.
     */
    private fun refreshViewPagerArrow(currentItem: Int) {
        if (currentItem == 0) {
            if (null != ivLeft) ivLeft?.visibility = View.INVISIBLE
            if (null != ivRight) ivRight?.visibility = View.VISIBLE
        } else if (currentItem == mFragments.size - 1) {
            if (null != ivLeft) ivLeft?.visibility = View.VISIBLE
            if (null != ivRight) ivRight?.visibility = View.INVISIBLE
        } else {
            if (null != ivLeft) ivLeft?.visibility = View.VISIBLE
            if (null != ivRight) ivRight?.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewpager?.unregisterOnPageChangeCallback(mOnPageChangeCallback)
    }


    /**
     * Returns the instances built in initView rather than new fragments, so each page keeps the
     * device it was made with.
     */
    class ViewPagerFragmentStateAdapter(
        fragmentActivity: FragmentActivity,
        private val mFragments: List<Fragment>
    ) : FragmentStateAdapter(fragmentActivity) {

        override fun createFragment(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getItemCount(): Int {
            return mFragments.size
        }
    }
}
