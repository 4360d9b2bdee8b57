/*
 * Stores the application context in a static lateinit field during onCreate. PrefValue and
 * ToastHelper read that field, and reading it before then throws.
 */
package com.torsazo.nightmode.application

import android.app.Application
import android.content.Context

/**
 * The manifest's application; keeps the application context for the helpers that have none.
 */
class GlobalApplication : Application() {
    companion object {
        lateinit var appContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }
}
