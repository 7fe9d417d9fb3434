package com.lorritra;

/** A page of strokes; CanvasClass only declares one. */
public class Page {
}
