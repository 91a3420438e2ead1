/*
 * Delegates the app module's options, component registration and manifest-parsing switch to one
 * SvgGlideModule built in the constructor, so that module alone decides them.
 * getExcludedModuleClasses excludes nothing, and Glide calls the factory from
 * getRequestManagerFactory to build each request manager.
 */
package com.bumptech.glide;

import android.content.Context;

import app.image.ImageRequests;
import app.image.SvgGlideModule;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

/**
 * Glide looks this class up by name to find the app's module: it registers SvgGlideModule and
 * makes every request manager an ImageRequests, which GlideProvider.with relies on.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final SvgGlideModule appGlideModule;

    GeneratedAppGlideModuleImpl() {
        // Built once per instance; every override below uses this same module.
        appGlideModule = new SvgGlideModule();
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
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
                // Each call makes a new ImageRequests from Glide's own arguments, so every request
                // manager handed out is of that type.
                return new ImageRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
