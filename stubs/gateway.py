#!/usr/bin/env python3
"""Stand-in for the payment gateway and the merchant's server, for runs on this machine only.

The real gateway and merchant server can't be had here. This one answers what the library's HTTP
clients send, from the request and its own state: merchants and wallets come from data.json beside
it, tokens, OTPs and transactions are made as it runs, and balances are debited in memory. The OTP
that the gateway would send by SMS is printed on this console.

    python3 stubs/gateway.py [port]        (default 7979, on 127.0.0.1)

Point the library at it with the system property imepaysdk.baseUrl=http://127.0.0.1:PORT/api/ and
pass http://127.0.0.1:PORT/merchant as the merchant URL.
"""
import base64
import json
import os
import secrets
import sys
import threading
from decimal import Decimal, InvalidOperation
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json')) as f:
    DATA = json.load(f)
MERCHANTS = {m['code']: m for m in DATA['merchants']}
WALLETS = {w['msisdn']: dict(w, balance=Decimal(w['balance'])) for w in DATA['wallets']}
TOKENS = {}        # token -> {merchant, amount, ref, used}
OTPS = {}          # msisdn -> last OTP sent
TRANSACTIONS = {}  # transaction id -> {ref, msisdn, pending}
LOCK = threading.Lock()


def b64(text):
    return base64.b64encode(text.encode()).decode()


def authorised(headers):
    """The merchant whose user, password and module the headers carry, or None."""
    for m in MERCHANTS.values():
        if (headers.get('Authorization') == 'Basic ' + b64(m['user'] + ':' + m['password'])
                and headers.get('Module') == b64(m['module'])):
            return m
    return None


def answer(code, description, **more):
    return dict(ResponseCode=code, ResponseDescription=description, **more)


def get_token(merchant, body):
    if body.get('MerchantCode') != merchant['code']:
        return answer(1, 'Unknown merchant.', TokenId='')
    token = secrets.token_hex(16)
    TOKENS[token] = dict(merchant=merchant['code'], amount=body.get('Amount'), ref=body.get('RefId'), used=False)
    return answer(0, 'Token generated.', TokenId=token)


def post_to_merchant(body):
    t = TOKENS.get(body.get('TokenId'))
    if t is None or (t['merchant'], t['amount'], t['ref']) != (body.get('MerchantCode'), body.get('Amount'), body.get('ReferenceId')):
        return answer(1, 'The token was not issued for this payment.')
    return answer(0, 'Payment request accepted.')


def validate_user(merchant, body):
    wallet = WALLETS.get(body.get('Msisdn'))
    if wallet is None:
        return answer(101, 'This number has no wallet.')
    if wallet['pin'] != body.get('Pin'):
        return answer(102, 'Wrong PIN.')
    otp = '%06d' % secrets.randbelow(1000000)
    OTPS[wallet['msisdn']] = otp
    print('SMS to %s: your OTP for %s is %s' % (wallet['msisdn'], merchant['code'], otp), flush=True)
    return answer(100, 'OTP sent to ' + wallet['msisdn'] + '.')


def validate_otp(body):
    msisdn = body.get('Msisdn')
    if msisdn in OTPS and OTPS[msisdn] == body.get('Otp'):
        return answer(0, 'OTP verified.')
    return answer(1, 'Your OTP Pin is not correct.')


def payment(merchant, body):
    t = TOKENS.get(body.get('TokenId'))
    wallet = WALLETS.get(body.get('Msisdn'))
    if (t is None or t['used'] or body.get('MerchantCode') != merchant['code']
            or (t['merchant'], t['amount'], t['ref']) != (merchant['code'], body.get('Amount'), body.get('RefId'))):
        return answer(1, 'Invalid token.', TransactionId='')
    if wallet is None or wallet['pin'] != body.get('Pin'):
        return answer(1, 'Wrong PIN.', TransactionId='')
    try:
        amount = Decimal(body.get('Amount'))
    except (InvalidOperation, TypeError):
        return answer(1, 'Invalid amount.', TransactionId='')
    if wallet['balance'] < amount:
        return answer(1, 'Insufficient balance.', TransactionId='')
    wallet['balance'] -= amount
    t['used'] = True
    tid = 'TX' + secrets.token_hex(6).upper()
    TRANSACTIONS[tid] = dict(ref=body.get('RefId'), msisdn=wallet['msisdn'], pending=wallet['pending'])
    print('Paid %s from %s, balance %s, transaction %s' % (amount, wallet['msisdn'], wallet['balance'], tid), flush=True)
    return answer(0, 'Payment successful.', TransactionId=tid)


def confirm(body):
    tx = TRANSACTIONS.get(body.get('TransactionId'))
    if tx is None or (tx['ref'], tx['msisdn']) != (body.get('RefId'), body.get('Msisdn')):
        return answer(1, 'Transaction not found.')
    if tx['pending']:
        return answer(1, 'Transaction is pending.')
    return answer(0, 'Transaction confirmed.')


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        try:
            body = json.loads(self.rfile.read(int(self.headers.get('Content-Length') or 0)) or b'{}')
        except ValueError:
            return self.send(400, {})
        with LOCK:
            if self.path == '/merchant':
                return self.send(200, post_to_merchant(body))
            routes = {'/api/Web/GetToken': lambda m: get_token(m, body),
                      '/api/Web/V2/ValidateUser': lambda m: validate_user(m, body),
                      '/api/Web/V2/ValidateOTP': lambda m: validate_otp(body),
                      '/api/Web/Payment': lambda m: payment(m, body),
                      '/api/Web/Confirm': lambda m: confirm(body)}
            if self.path not in routes:
                return self.send(404, {})
            merchant = authorised(self.headers)
            if merchant is None:
                return self.send(401, {})
            self.send(200, routes[self.path](merchant))

    def send(self, status, reply):
        out = json.dumps(reply).encode()
        self.send_response(status)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(out)))
        self.end_headers()
        self.wfile.write(out)


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 7979
    print('Gateway stand-in on http://127.0.0.1:%d/api/ (merchant at /merchant)' % port, flush=True)
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
