/*
 * Gives fragments a Handler loop: sendMessage posts the wrapped Message, and each delivered
 * Message is rewrapped in a new HttpMessage and passed to handle.
 */
package arz.comone.dep4shark;

import android.os.Handler;
import android.os.Message;

import arz.comone.base.BaseFragment;
import arz.comone.base.HttpListener;
import arz.comone.base.HttpMessage;

public abstract class HttpFragment extends BaseFragment implements HttpListener {

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HttpMessage mispMessage = new HttpMessage();
			mispMessage.setMessage(msg);
			handle(mispMessage);
		}
	};

	@Override
	public void sendMessage(HttpMessage message) {
		handler.sendMessage(message.getMessage());
	}

}
