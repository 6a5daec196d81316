/*
 * Minimal scene, registered with Lua as "Scene2", that issues no draw calls: Draw sets the
 * viewport to the scene size, selects the first program and binds textures and beat uniforms. Its
 * ReleaseScene keeps every reference the base class would clear.
 */
package com.melnotec.GL.Scenes;

import android.content.Context;
import android.opengl.GLES20;

import com.melnotec.GL.GLRenderer;
import com.melnotec.GL.ScenesManager;
import com.melnotec.utils.LuaRunner;

public class EmptyScene extends BaseScene
{
    public EmptyScene(Context context, LuaRunner luaRunner, GLRenderer g, ScenesManager sman)
    {
        super(context, luaRunner, "Scene2", g, sman);


    }

    @Override
    public void PreDrawInitScenes()
    {

    }


    @Override
    public boolean isGles3() {
        return false;
    }

    @Override
    public void Draw()
    {
        GLES20.glViewport(0, 0, width, height);

        SetGlAttributes(mProgramHandle[0]);
        SetGlTextures();
        SetBaseUniforms();
    }

    @Override
    public void Update()
    {
        super.Update();
    }

    @Override
    public void ReleaseScene()
    {

    }
}
