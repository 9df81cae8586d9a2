package lorravan.com.componentlibrary.ui.login.model.task;

/**
 * POST GetMobileData/GetUserOptions on the OA server: the options the user may choose from.
 */
public class GetUserOptionsTask extends SyncDataTask {

    public GetUserOptionsTask() {
        super("GetMobileData/GetUserOptions");
    }
}
