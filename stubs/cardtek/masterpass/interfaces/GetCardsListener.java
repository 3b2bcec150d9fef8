// Stand-in for MasterPass's GetCardsListener (cardtek.masterpass.interfaces): the answers of one wallet call.
package cardtek.masterpass.interfaces;

import cardtek.masterpass.response.InternalError;
import cardtek.masterpass.response.ServiceError;
import cardtek.masterpass.response.ServiceResult;
import cardtek.masterpass.results.*;

public interface GetCardsListener {
    void onSuccess(GetCardsResult result);
    void onInternalError(InternalError error);
    void onServiceError(ServiceError error);
}
