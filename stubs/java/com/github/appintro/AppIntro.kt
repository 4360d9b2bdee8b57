// Stand-in for AppIntro 6 (com.github.appintro), which no registry here serves: only what
// WelcomeActivity calls. Slides show one at a time above a bar of skip, next and done buttons.
package com.github.appintro

import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

abstract class AppIntro : AppCompatActivity() {
    private val slides = mutableListOf<Fragment>()
    private var current = 0
    private lateinit var skipButton: Button
    private lateinit var nextButton: Button
    private lateinit var doneButton: Button
    private val containerId = View.generateViewId()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bar = LinearLayout(this)
        skipButton = Button(this).apply { text = "跳过"; setOnClickListener { onSkipPressed(slides.getOrNull(current)) } }
        // Slides change only through this button, and there is no way to go back a slide;
        // AppIntro's own slides sit in a pager that can also be swiped.
        nextButton = Button(this).apply { text = "下一步"; setOnClickListener { showSlide(current + 1) } }
        doneButton = Button(this).apply { text = "完成"; setOnClickListener { onDonePressed(slides.getOrNull(current)) } }
        listOf(skipButton, nextButton, doneButton).forEach { bar.addView(it, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(FrameLayout(this@AppIntro).apply { id = containerId }, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
            addView(bar, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        })
    }

    fun addSlide(fragment: Fragment) {
        slides += fragment
        if (slides.size == 1) showSlide(0) else updateButtons()
    }

    private fun showSlide(index: Int) {
        current = index
        supportFragmentManager.beginTransaction().replace(containerId, slides[index]).commit()
        updateButtons()
    }

    private fun updateButtons() {
        val last = current == slides.size - 1
        nextButton.visibility = if (last) View.GONE else View.VISIBLE
        doneButton.visibility = if (last) View.VISIBLE else View.GONE
    }

    open fun onSkipPressed(currentFragment: Fragment?) {}

    open fun onDonePressed(currentFragment: Fragment?) {}
}
