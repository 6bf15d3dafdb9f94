/*
 * A GLSurfaceView whose renderer hands queued touches and frame drawing to native code. The UI
 * thread adds events through AddEvent. On each frame the GL thread replays them in order as touch,
 * drag or untouch calls, clears the queue and then calls androidRender with the stored display
 * size. Until SetDisplay is called, that size is 0 by 0.
 */
package org.raltalix.match3;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class NewGLSurfaceView extends GLSurfaceView {
	/**
	 * Built during field initialization, so its constructor calls androidInit before this view's
	 * constructor body runs; the native library must already be loaded.
	 */
	Renderer myRender = new Renderer();

	native void androidInit();

	native void androidTouch(float x, float y);

	native void androidTouchDrag(float x, float y);

	native void androidUntouch(float x, float y);

	native void androidRender(float dx, float dy);

	public NewGLSurfaceView(Context context) {
		super(context);
		super.setRenderer(myRender);
	}

	/**
	 * Parameters arrive height first; they are stored as width and height.
	 */
	public void SetDisplay(int heightPixels, int widthPixels) {
		myRender.SetDev(widthPixels, heightPixels);
	}

	public synchronized void AddEvent(int t, float x, float y) {
		myRender.AddEvent(t, x, y);
	}

	public class Renderer implements GLSurfaceView.Renderer {
		/**
		 * Shared between the UI thread and the GL thread; AddEvent and drawFrame both synchronize
		 * on the Renderer, so additions never interleave with the drain.
		 */
		public ArrayList<Event> events;
		private Point size;

		class Event {
			public float x = 0, y = 0;
			/**
			 * 0 is down, 1 is move and 2 is up, as set by MainActivity's touch listener; drawFrame
			 * ignores any other value.
			 */
			public int type = 0;

			Event() {}

			Event(int t, float eX, float eY) {
				x = eX;
				y = eY;
				type = t;
			}
		}

		public synchronized void AddEvent(int type, float x, float y) {
			events.add(new Event(type, x, y));
		}

		public void SetDev(int widthPixels, int heightPixels) {
			size.x = widthPixels;
			size.y = heightPixels;
		}

		public Renderer() {
			events = new ArrayList<Event>();
			size = new Point(0, 0);
			androidInit();
		}

		public synchronized void drawFrame(GL10 gl) {

			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glTranslatef(0.0f, 0.0f, -1.0f);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			// Hand queued touch events to native code before rendering
			synchronized (events) {
				for (int i = 0; i < events.size(); ++i) {
					switch (events.get(i).type) {
					case 0:
						androidTouch(events.get(i).x, events.get(i).y);
						break;
					case 1:
						androidTouchDrag(events.get(i).x, events.get(i).y);
						break;
					case 2:
						androidUntouch(events.get(i).x, events.get(i).y);
						break;
					}
				}
				// Clearing inside the lock means each event is replayed exactly once, before that
				// frame's render.
				events.clear();
				androidRender(size.x, size.y);

			}
		}

		public void onSurfaceChange(GL10 gl, int w, int h) {
			gl.glViewport(0, 0, w, h);

			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			gl.glOrthof(0, 4, 0, h, 0, 0);

		}

		public void surfaceCreated(GL10 gl) {
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			drawFrame(gl);

		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			gl.glViewport(0, 0, width, height);

			// For example, a 1080x1920 surface gives a ratio of 0.5625, so the frustum spans x
			// from -0.5625 to 0.5625 and y from -1 to 1.
			float ratio = (float) width / height;

			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			gl.glFrustumf(-ratio, ratio, -1, 1, 1, 10);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}
	}
}
