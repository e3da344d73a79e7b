/*
 * Fragment that hosts a UI class loaded at runtime from a dex loader and forwards view creation to
 * it by reflection. setCaseItemName chooses which loader in EngineDataCenter is used, so it must
 * run before onCreate, where getWebFragment loads and instantiates the class. onCreateView then
 * calls the loaded object's onGetContext, onGetLayout and onCreateView in that order and returns
 * the view it builds. onDestroyView drops the reflective references, so the next onCreateView
 * loads a fresh class and instance.
 */
package com.chinamobile.ots.engine.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WebBrowers extends Fragment {

    /**
     * Null until getWebFragment loads it, and null again after onDestroyView.
     */
    Class<?> localClass = null;

    DexClassLoader mlocalDexClassLoader = null;

    Object instance = null;

    Method methodonCreate;

    View view;

    String caseItemName;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWebFragment();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        try {

            // Fields cleared by onDestroyView, or a failed first load, are rebuilt here before any
            // reflective call is made.
            if (localClass == null || instance == null) {
                getWebFragment();
            }

            // The calls run in a fixed order: the Activity context first, then the map of resource
            // ids, then view creation with the usual fragment arguments.
            methodonCreate = localClass.getDeclaredMethod("onGetContext", Context.class);

            methodonCreate.setAccessible(true);

            methodonCreate.invoke(instance, getActivity());

            methodonCreate = localClass.getDeclaredMethod("onGetLayout", java.util.Map.class);

            methodonCreate.setAccessible(true);

            methodonCreate.invoke(instance, getMap());

            methodonCreate = localClass.getDeclaredMethod("onCreateView", LayoutInflater.class,
                    ViewGroup.class, Bundle.class);

            methodonCreate.setAccessible(true);

            view = (View) methodonCreate.invoke(instance,
                    inflater, container, savedInstanceState);

        } catch (Exception e) {

            // Any failure, such as a missing class or method or an exception thrown inside the
            // loaded code, is only printed; the method then returns whatever view was last
            // assigned, which is null if none ever succeeded.
            e.printStackTrace();

        }

        return view;
    }

    /**
     * 创建动态的ui XML关联id
     *
     * @return
     */
    private Map<String, Integer> getMap() {

        // Keys "layout", "id" and "title_id" are handed to the loaded class; each value is a
        // resource id that MResource looks up by name at runtime in the host's resources.
        Map<String, Integer> map = new HashMap<String, Integer>();

        map.put("layout",
                MResource.getIdByName(getActivity(), "layout", "ots_webbrower_pop_frag_layout"));

        map.put("id",
                MResource.getIdByName(getActivity(), "id", "ots_brower_pop_web"));

        map.put("title_id",
                MResource.getIdByName(getActivity(), "id", "ots_brower_pop_web_title"));

        return map;

    }

    /**
     * 加载dex文件，反射获取webfragment
     */
    @SuppressLint("NewApi")
    private void getWebFragment() {

        try {

            // If caseItemName is unset or has no loader in the map, get returns null and the
            // resulting NullPointerException is caught, leaving localClass unchanged.
            localClass = EngineDataCenter.getInstance().getDexMaps().get(caseItemName)
                    .loadClass("com.evrerel.browse.popui.WebViewPopFragment3");

        } catch (Exception e) {

            e.printStackTrace();

        }

        try {

            // When loading failed, localClass is null here, the exception is caught and instance
            // stays null; onCreateView then fails in getDeclaredMethod and returns the previous
            // view.
            Constructor<?> localConstructor = localClass.getConstructor();

            instance = localConstructor.newInstance();

        } catch (Exception ex) {

            ex.printStackTrace();

        }

    }

    /**
     * Must be set before onCreate, because the key is read there by getWebFragment.
     */
    public void setCaseItemName(String caseItemName) {
        this.caseItemName = caseItemName;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    /**
     * 所有本地变量置空
     */
    @Override
    public void onDestroyView() {

        // Clearing these references makes the next onCreateView reload the class and build a new
        // instance.
        super.onDestroyView();

        if (localClass != null) {

            localClass = null;
        }

        if (mlocalDexClassLoader != null) {

            mlocalDexClassLoader = null;
        }

        if (instance != null) {

            instance = null;
        }

        if (methodonCreate != null) {

            methodonCreate = null;
        }

    }
}
