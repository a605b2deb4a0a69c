/*
 * Describes one FlatBuffers load, from a file or asset path or from a raw resource id, with a
 * parser that turns the bytes into a table. doStart hands the task to an ObjectLoadThread and
 * attaches a LoadFinishListener, which fills object before calling done. getObject therefore
 * returns null until completion, and stays null on error.
 */
package app.flatbuffers;

import android.content.Context;
import android.os.Bundle;

import com.google.flatbuffers.Table;

import app.task.composite.Task2;

import java.nio.ByteBuffer;

public class ObjectLoadTask<T extends Table> extends Task2 {
	private Bundle params;

	boolean fromAssets;
	Context context;
	int resourceId;
	String path;
	ObjectParser parser;
	T object;

	public interface ObjectParser<T extends Table> {
		T parse(ByteBuffer bb);
	}

	public ObjectLoadTask(String path_, boolean fromAssets,
			ObjectParser parser_) {
		// -1 marks that no resource id was given; the resource constructor leaves path null, and
		// the worker checks path first.
		resourceId = -1;
		path = path_;
		this.fromAssets = fromAssets;
		parser = parser_;
		params = new Bundle();
		setName("FbObjectLoadTask, path=" + path);
	}

	public ObjectLoadTask(Context context_, int resourceId_,
			ObjectParser parser_) {
		context = context_;
		resourceId = resourceId_;
		parser = parser_;
		params = new Bundle();
		setName("FbObjectLoadTask, resourceId=" + resourceId);
	}

	public T getObject() {
		return object;
	}

	@Override
	protected void doStart() {
		System.currentTimeMillis();
		ObjectLoadThread thread = new ObjectLoadThread(this);
		// The callback is attached before start so that it is in place whenever the worker
		// finishes.
		thread.onFinishCallback = new LoadFinishListener(this, thread);
		thread.start();
	}

	public void setParam(String name, float value) {
		params.putFloat(name, value);
	}

	public Bundle getParams() {
		return params;
	}

}
