package com.yandex.plus.pay.graphql.offers

import mapper.GsonMapper

/** The mappers a GraphQL response's values are read with. */
class ResponseMapper(val gsonMapper: GsonMapper)
