/*
 * Common base activity that adds nothing beyond AppCompatActivity.
 */
package com.galmevio.shifu.view.activity.base

import androidx.appcompat.app.AppCompatActivity

open class LocaleActivity : AppCompatActivity()
