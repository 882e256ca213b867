package fontGenerator;

import com.fenreren.product.ProductTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.TaskContainer;
import org.apache.tools.ant.UnknownElement;

/**
 * Runs its nested tasks. The product tasks among them hand it their reports instead of failing;
 * after the last task it prints every report, and fails the build once if any held errors.
 */
public class ErrorTaskContainer extends Task implements TaskContainer {
	
	private final List<Task> tasks = new ArrayList<Task>();
	
	private final List<ErrorReport> reports = new ArrayList<ErrorReport>();
	
	@Override
	public void addTask(Task task) {
		this.tasks.add(task);
	}
	
	public void addReport(ErrorReport report) {
		this.reports.add(report);
	}
	
	@Override
	public void execute() {
		for (Task task : this.tasks) {
			Object realTask = task;
			// A nested task that is not yet configured arrives as an UnknownElement, and
			// configuring it yields the real task to inspect.
			if (task instanceof UnknownElement) {
				((UnknownElement) task).maybeConfigure();
				realTask = ((UnknownElement) task).getRealThing();
			}
			// Product tasks get this container before they run, so their reports are added here.
			if (realTask instanceof ProductTask) {
				((ProductTask) realTask).addConfiguredErrorTaskContainer(this);
			}
			task.perform();
		}
		boolean errors = false;
		for (ErrorReport report : this.reports) {
			// The |= does not short-circuit, so every report is printed even after one with
			// errors.
			errors |= report.print(System.out);
		}
		if (errors) {
			throw new BuildException("Terminated with errors");
		}
	}
}
