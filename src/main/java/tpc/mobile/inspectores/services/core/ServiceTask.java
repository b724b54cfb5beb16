/*
 * Runs several actions one after another on a single parameter list and wraps their results in one
 * ServiceResult. After each action the optional listener sees that action's result and index and
 * may return params. Those params are appended for every later action, and params already in the
 * list stay. Cancellation is checked before each action, and the first ServiceException stops the
 * chain and propagates.
 */
package tpc.mobile.inspectores.services.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ServiceTask extends Task<ServiceResult> {

	protected static final String tag = "BatchTask";
	
	/**
	 * Returns the params to add for the following actions; null or an empty list adds nothing.
	 */
	public static interface OnPrepareNextExecutionListener {
		public List<Param> onPrepareNextExcecution(Result result, int action);
	}
	
	private OnPrepareNextExecutionListener onPrepareNextExecutionListener;
	
	private Action<?>[] actions;

	public ServiceTask(Context context, Action<?>... actions) {
		super(context);
		this.actions = actions;
	}

	public ServiceTask(Context context, int resId, Action<?>... actions) {
		super(context, resId);
		this.actions = actions;
	}	
	
	public Action<?>[] getActions() {
		return actions;
	}

	public void setOnPrepareNextExecutionListener(OnPrepareNextExecutionListener listener) {
		this.onPrepareNextExecutionListener = listener;
	}
	
	@Override
	protected ServiceResult doExecute(Param... params) throws ServiceException {
		
		List<Result> results = new ArrayList<Result>();
		// A mutable copy of the caller's params, since later actions may add to it; null params
		// give an empty list.
		List<Param> listParams = new ArrayList<Param>();
		
		if (params != null) {
			for (Param param : params) {
				listParams.add(param);
			}
		}
		
		int i = 0;
		Action<?>[] actions = getActions();
		for (Action<?> action : actions) {
			
			// Cancelling stops before the next action starts, and the results collected so far are
			// still returned.
			if (isCancelled()) {
				break;
			}
			
			Result result = action.execute(listParams);
			
			if (onPrepareNextExecutionListener != null) {
				// i is the index of the action that just ran, so the first call gets 0.
				List<Param> newParams = onPrepareNextExecutionListener.onPrepareNextExcecution(result, i);
				if (newParams != null && !newParams.isEmpty()) {
					listParams.addAll(newParams);
				}
			}
			
			results.add(result);
			
			i++;
		}
		
		// Results keep the order of the actions that ran.
		return new ServiceResult(results);
	}

}
