/*
 * An empty Activity subclass that WebViewKefuActivity extends; it adds nothing to Activity.
 */
package com.example.mylibrary.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
