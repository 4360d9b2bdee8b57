// Stand-in for AppIntro 6's AppIntroFragment: one slide with its image, title and description.
package com.github.appintro

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

class AppIntroFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val context = requireContext()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(48, 48, 48, 48)
            addView(ImageView(context).apply { setImageResource(args.getInt("image")) })
            addView(TextView(context).apply { text = args.getString("title"); textSize = 24f; gravity = Gravity.CENTER })
            addView(TextView(context).apply { text = args.getString("description"); gravity = Gravity.CENTER })
        }
    }

    companion object {
        /**
         * This keeps only title, description and image. AppIntro's own factory also accepts
         * optional colors, fonts and a background, which this stub does not take.
         */
        fun newInstance(title: CharSequence, description: CharSequence, imageDrawable: Int) = AppIntroFragment().apply {
            arguments = Bundle().apply {
                putCharSequence("title", title)
                putCharSequence("description", description)
                putInt("image", imageDrawable)
            }
        }
    }
}
