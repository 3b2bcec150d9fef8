// Stand-in for MasterPass's RegisterCardListener (cardtek.masterpass.interfaces): the answers of one wallet call.
package cardtek.masterpass.interfaces;

import cardtek.masterpass.response.InternalError;
import cardtek.masterpass.response.ServiceError;
import cardtek.masterpass.response.ServiceResult;
import cardtek.masterpass.results.*;

public interface RegisterCardListener {
    void onSuccess(RegisterCardResult result);
    void onVerifyUser(ServiceResult result);
    void onInternalError(InternalError error);
    void onServiceError(ServiceError error);
}
