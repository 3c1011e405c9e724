package com.velvinex.hrtdoctor;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * @Description 这里就空着，所有方法都有默认实现，你也可以自定义加载匹配的内容，详细参考文档
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule { }
