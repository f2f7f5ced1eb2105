/*
 * Stand-in for the framework interface manit.rte.Task: a task that the application server runs by
 * class name for a client, handing it one parameter.
 */
package manit.rte;

public interface Task {

	Result execute(Object param);
}
