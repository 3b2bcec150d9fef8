package modalcontent

/** The height of a modal sheet: fixed in dp, or a percent of its container. */
public sealed class TaskExecutor {
    public class OperationExecutor(public val dp: Int) : TaskExecutor()

    public class ResultsExecutor(public val percent: Int) : TaskExecutor()
}
