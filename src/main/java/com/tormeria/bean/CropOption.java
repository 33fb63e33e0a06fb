package com.tormeria.bean;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * Modelo de recurso para la funcionalidad de recortar imagenes.
 */
public class CropOption {
	 /**
	  * Plain public holder; fields are assigned and read directly, with no checks.
	  */
	 public CharSequence title;
     public Drawable icon;
     public Intent appIntent;
}
