package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.lanlafen.lib.glide.ThumbGlideModule;
import com.lanlafen.lib.glide.ThumbRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * The registration Glide's annotation processor would write for the app's module: Glide loads this
 * class by name and hands its options and components to ThumbGlideModule, and its request managers
 * are ThumbRequestManagers.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    private final ThumbGlideModule appGlideModule = new ThumbGlideModule();

    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return ThumbRequestManager::new;
    }
}
