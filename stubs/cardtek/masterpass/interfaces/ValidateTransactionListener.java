// Stand-in for MasterPass's ValidateTransactionListener (cardtek.masterpass.interfaces): the answers of one wallet call.
package cardtek.masterpass.interfaces;

import cardtek.masterpass.response.InternalError;
import cardtek.masterpass.response.ServiceError;
import cardtek.masterpass.response.ServiceResult;
import cardtek.masterpass.results.*;

public interface ValidateTransactionListener {
    void onSuccess(ValidateTransactionResult result);
    void onVerifyUser(ServiceResult result);
    void onInternalError(InternalError error);
    void onServiceError(ServiceError error);
}
