/*
 * Event of type newTask that carries the child the composite has just started.
 */
package app.task.composite;

public class NewTaskEvent extends TaskEvent {

	private Task2 task;

	public NewTaskEvent(Task2 task) {
		super("newTask");
		this.task = task;
	}

	@Override
	public Task2 getTask() {
		return task;
	}

}
