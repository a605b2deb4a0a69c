package app.display;

import android.opengl.GLES20;

import app.runtime.AppLog;

/**
 * SHader Compiler for openGL es 2
 */
public class ShaderCompiler
{
	/**
	 * Compile the source code to a shader with type
	 * @param content  the source code
	 * @param type the shader type, shold be one of VERTEX_SHADER and FRAGMENT_SHADER
	 * @return the shader handler
	 */
	public static int compileShader(final String content, int type)
	{
		// A shader handle of 0 means creation failed; it is returned unchanged as 0.
		int shader = GLES20.glCreateShader(type);

		if (shader != 0)
		{
			GLES20.glShaderSource(shader, content);
			GLES20.glCompileShader(shader);
			int[] glStatusVar = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, glStatusVar, 0);

			// On a failed compile the log is written and the shader deleted, and 0 is returned in
			// the same way as a creation failure.
			if (glStatusVar[0] == 0)
			{
				AppLog.error("Shader compile error.");
				AppLog.error(GLES20.glGetShaderInfoLog(shader));
				GLES20.glDeleteShader(shader);
				return 0;
			}
		}

		return shader;
	}
}
