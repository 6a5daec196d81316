-- The GLES20 constants the programs pass to the scenes' blend and depth calls.
GL = luajava.bindClass("android.opengl.GLES20")
