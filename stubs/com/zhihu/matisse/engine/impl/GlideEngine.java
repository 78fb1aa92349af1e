/* Replacement for Matisse's Glide engine (see com/zhihu/matisse/Matisse.java); Android's picker shows the thumbnails itself. */
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
