/* Replacement for Matisse's image engine type (see com/zhihu/matisse/Matisse.java). */
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
