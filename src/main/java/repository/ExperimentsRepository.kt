package repository

import experiments.ExperimentsFlags

/** The experiments that the backend puts the user in; null when they could not be had. */
interface ExperimentsRepository {
    suspend fun getExperiments(): ExperimentsFlags?
}
