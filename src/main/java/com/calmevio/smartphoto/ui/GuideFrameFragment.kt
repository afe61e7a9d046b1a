/*
 * Shows one guide page made of an image and two text views inflated from activity_ys2. The title,
 * content and image can arrive through setTitle either before or after the views exist.
 * onCreateView inflates the layout. onViewCreated sizes the image, looks up the views, then
 * applies the title, content and drawableID properties if content is non-empty. Once titleView is
 * set, setTitle applies new values to the views directly.
 */
package com.calmevio.smartphoto.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calmevio.smartphoto.R

class GuideFrameFragment : BaseFragment() {
    private var countries: List<String>? = null

    private lateinit var rootView:View

    private var languages: List<String>? = null
    private var mLanguageAdapter: BaseQuickAdapter<String, BaseViewHolder>? = null

    private var titleView:TextView? = null
    private var contentView:TextView? = null
    private var guide_bg:ImageView? = null


    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        TODO("Not yet implemented")
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun listener() {

    }

    override fun onRoot(savedInstanceState: Bundle?) {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is kept in rootView because onViewCreated and the later lookups find child
        // views through it.
        rootView = inflater.inflate(R.layout.activity_ys2, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imageView = rootView.findViewById<View>(R.id.guide_bg)
        val layoutParams = imageView.layoutParams
        // Both sides are taken from the screen width, so the image is square: on a 1080 px wide
        // screen it becomes 864 x 864 px.
        layoutParams.width = (resources.displayMetrics.widthPixels*0.8f).toInt()
        layoutParams.height = (resources.displayMetrics.widthPixels*0.8f).toInt()
        imageView.layoutParams = layoutParams

        titleView = rootView.findViewById(R.id.title)
        contentView = rootView.findViewById(R.id.title_content)
        // The same guide_bg view is fetched again, this time typed as an ImageView so Glide can
        // load into it.
        guide_bg = rootView.findViewById(R.id.guide_bg)

        // Apply a title that was set before the views existed
        if (!TextUtils.isEmpty(content)) {
            // The check is on content only. The title and drawableID are applied along with it.
            titleView!!.text = title
            contentView!!.text = content
            Glide.with(this).load(drawableID).into(guide_bg!!)
        }
    }

    /**
     * Before onViewCreated, titleView is null, so only the super call runs and no view is touched
     * here.
     */
    override fun setTitle(title: String, content:String?,drawableID: Int) {
        super.setTitle(title,content, drawableID)

        titleView?.let {
            it.text = title
            // Reached only after onViewCreated has looked up the views, because titleView is
            // non-null only from then on.
            contentView!!.text = content

            // Glide loads drawableID as a resource id into the image. This runs only when the
            // views have been looked up.
            guide_bg?.let {
                Glide.with(this).load(drawableID).into(guide_bg!!)
            }
        }

    }

}
